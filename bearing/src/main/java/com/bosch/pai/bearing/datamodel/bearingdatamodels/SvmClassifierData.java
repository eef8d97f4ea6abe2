/*
 * Gson-mapped holder of a trained classifier for one site: the classifier payload string, its
 * creation time, the location names it covers, and a site name, which is the only field with a
 * setter. The timestamp is cloned both in the constructor and in its getter, and the name list is
 * copied in and exposed read-only, so the held state stays apart from caller objects. Equality,
 * hash and text form each use all five fields.
 */
package com.bosch.pai.bearing.datamodel.bearingdatamodels;

import com.google.gson.annotations.SerializedName;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * SvmClassifierData class.
 */
public class SvmClassifierData
{
    @SerializedName(value = "siteName")
    private String siteName;
    @SerializedName(value = "svmtVersion")
    private String svmtVersion;
    @SerializedName(value = "classifierData")
    private final String classifierData;
    @SerializedName(value = "createdTime")
    private final Timestamp createdTime;
    @SerializedName(value = "locationNames")
    private final List<String> locationNames;

    /**
     * Constructs SvmClassifierData.
     */
    public SvmClassifierData(final Timestamp createdTime,
            final String siteName,
            final String classifierData,
            final List<String> locationNames)
    {
        this.siteName = siteName;
        this.classifierData = classifierData;
        // Timestamp is mutable, so the copy keeps later caller changes from reaching this object;
        // createdTime must be non-null because clone is called on it directly.
        this.createdTime = (Timestamp) createdTime.clone();
        // A null list becomes an empty one, so getLocationNames always has a list to wrap.
        this.locationNames = (locationNames != null) ? new ArrayList<>(locationNames) : new ArrayList<>();
    }

    public void setSiteName(final String siteName)
    {
        this.siteName = siteName;
    }

    public String getSiteName()
    {
        return siteName;
    }

    public String getSvmtVersion()
    {
        return svmtVersion;
    }

    public String getClassifierData()
    {
        return classifierData;
    }

    public Timestamp getCreatedTime()
    {
        return (Timestamp) createdTime.clone();
    }

    public List<String> getLocationNames()
    {
        return Collections.unmodifiableList(locationNames);
    }

    @Override
    public final boolean equals(final Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (!(o instanceof SvmClassifierData))
        {
            return false;
        }

        SvmClassifierData that = (SvmClassifierData)o;

        if ((siteName != null) ? !siteName.equals(that.siteName) : (that.siteName != null))
        {
            return false;
        }
        if ((svmtVersion != null) ? !svmtVersion.equals(that.svmtVersion) : (that.svmtVersion != null))
        {
            return false;
        }
        if ((classifierData != null) ? !classifierData.equals(that.classifierData) : (that.classifierData != null))
        {
            return false;
        }
        // Timestamp.equals also compares nanoseconds, so two times that differ only below the
        // millisecond are unequal.
        if ((createdTime != null) ? !createdTime.equals(that.createdTime) : (that.createdTime != null))
        {
            return false;
        }
        return (locationNames != null) ? locationNames.equals(that.locationNames) : that.locationNames == null ;
    }

    @Override
    public final int hashCode()
    {
        // Each field is folded in as result = 31*result + fieldHash, with null counting as 0; if
        // all five fields are null, the result is 0.
        int result = (siteName != null) ? siteName.hashCode() : 0;
        result = (31 * result) + ((svmtVersion != null) ? svmtVersion.hashCode() : 0);
        result = (31 * result) + ((classifierData != null) ? classifierData.hashCode() : 0);
        result = (31 * result) + ((createdTime != null) ? createdTime.hashCode() : 0);
        result = (31 * result) + ((locationNames != null) ? locationNames.hashCode() : 0);
        return result;
    }

    @Override
    public final String toString()
    {
        return "[SvmClassifierData ::  siteName: " + siteName + " svmtVersion: " + svmtVersion + " classifierData: "
                + classifierData + " createdTime: " + createdTime + " locationNames: " + locationNames + "]";
    }
}
