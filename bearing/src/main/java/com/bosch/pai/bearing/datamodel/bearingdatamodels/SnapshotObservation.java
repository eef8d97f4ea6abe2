/*
 * Groups the snapshot items read from one sensor type at one detection level. The item list is
 * copied on set and read-only on get, and equality covers sensor type, detection level and the
 * full item list.
 */
package com.bosch.pai.bearing.datamodel.bearingdatamodels;

import com.bosch.pai.bearing.datamodel.apimodels.configuration.BearingConfiguration;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SnapshotObservation
{
    @SerializedName(value = "sensorType")
    private BearingConfiguration.SensorType sensorType;
    @SerializedName(value = "detectionLevel")
    private BearingConfiguration.DetectionLevel detectionLevel;
    @SerializedName(value = "snapShotItemList")
    private List<SnapshotItem> snapShotItemList = new ArrayList<>();

    public BearingConfiguration.DetectionLevel getDetectionLevel()
    {
        return detectionLevel;
    }

    public void setDetectionLevel(final BearingConfiguration.DetectionLevel detectionLevel)
    {
        this.detectionLevel = detectionLevel;
    }

    public List<SnapshotItem> getSnapShotItemList()
    {
        return Collections.unmodifiableList(snapShotItemList);
    }

    public void setSnapShotItemList(final List<SnapshotItem> snapShotItemList)
    {
        this.snapShotItemList = (snapShotItemList != null) ? new ArrayList<>(snapShotItemList) : new ArrayList<>();
    }

    public BearingConfiguration.SensorType getSensorType()
    {
        return sensorType;
    }

    public void setSensorType(final BearingConfiguration.SensorType sensorType)
    {
        this.sensorType = sensorType;
    }

    @Override
    public final boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (!(o instanceof SnapshotObservation))
        {
            return false;
        }
        SnapshotObservation that = (SnapshotObservation)o;
        // Enums compare by identity. The list check is order-sensitive and uses
        // SnapshotItem.equals, which looks only at sourceId, so two observations whose items share
        // ids in the same order are equal even when measured values differ.
        return (sensorType == that.sensorType) && (detectionLevel == that.detectionLevel) &&
                ((snapShotItemList != null) ? snapShotItemList.equals(that.snapShotItemList)
                        : (that.snapShotItemList == null));
    }

    @Override
    public final int hashCode()
    {
        // Combines the three fields with the multiply-by-31 scheme, and the list hash comes from
        // the items' sourceId hashes, in step with equals. Example: null sensorType and
        // detectionLevel with an empty list give 31*(31*0+0)+1 = 1.
        int result = (sensorType != null) ? sensorType.hashCode() : 0;
        result = (31 * result) + ((detectionLevel != null) ? detectionLevel.hashCode() : 0);
        result = (31 * result) + ((snapShotItemList != null) ? snapShotItemList.hashCode() : 0);
        return result;
    }
}
