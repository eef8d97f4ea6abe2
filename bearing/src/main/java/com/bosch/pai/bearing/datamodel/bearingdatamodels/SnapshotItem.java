/*
 * One measured source: an id, its measured values and its custom string fields. Arrays are cloned
 * on the way in and out, so neither caller nor item can change the other's copy, and equals and
 * hashCode rest on sourceId alone.
 */
package com.bosch.pai.bearing.datamodel.bearingdatamodels;

import com.google.gson.annotations.SerializedName;


public class SnapshotItem
{
    @SerializedName(value = "sourceId")
    private String sourceId;
    @SerializedName(value = "measuredValues")
    private double[] measuredValues;
    @SerializedName(value = "customField")
    private String[] customField;

    public String[] getCustomField()
    {

        // A null or empty array yields a one-element array holding an empty string, so callers
        // always get at least one entry.
        if ((customField == null) || (customField.length == 0))
        {
            return new String[] {""};
        }
        else
        {
            return customField.clone();
        }
    }

    public void setCustomField(final String[] customField)
    {
        // Null leaves the previous array in place rather than clearing it.
        if (customField == null)
        {
            return;
        }
        this.customField = customField.clone();
    }

    public String getSourceId()
    {
        return sourceId;
    }

    public void setSourceId(final String sourceId)
    {
        this.sourceId = sourceId;
    }

    public double[] getMeasuredValues()
    {
        // Null or length 0 gives the placeholder {0.0}, never an empty array.
        if ((measuredValues == null) || (measuredValues.length == 0))
        {
            return new double[] {0.0};
        }
        else
        {
            return measuredValues.clone();
        }
    }

    public void setMeasuredValues(final double[] measuredValues)
    {
        if (measuredValues == null)
        {
            return;
        }
        this.measuredValues = measuredValues.clone();
    }

    @Override
    public final boolean equals(final Object o)
    {
        if (o == null)
        {
            return false;
        }
        if (!(o instanceof SnapshotItem))
        {
            return false;
        }

        SnapshotItem that = (SnapshotItem)o;

        // Items with the same sourceId are equal even if their values differ; two null ids also
        // count as equal.
        return (sourceId != null) ? sourceId.equals(that.sourceId) : (that.sourceId == null);

    }

    @Override
    public final int hashCode()
    {
        return (sourceId != null) ? sourceId.hashCode() : 0;
    }
}
