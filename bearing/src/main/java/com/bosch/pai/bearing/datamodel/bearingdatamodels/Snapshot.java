/*
 * Gson-mapped record of one captured snapshot: schema and document versions, a timestamp string,
 * floor count, detection settings and a list of sensor observations. Accessors are plain, except
 * that the sensor list is copied on set and exposed read-only on get.
 */
package com.bosch.pai.bearing.datamodel.bearingdatamodels;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Snapshot
{
    @SerializedName(value = "schemaVersion")
    private String schemaVersion;
    @SerializedName(value = "docVersion")
    private long docVersion;
    @SerializedName(value = "timeStamp")
    private String timeStamp;
    /**
     * Has no initializer, so it reads 0 until set, unlike the -1 start value in SiteMetaData.
     */
    @SerializedName(value = "noOfFloors")
    private int noOfFloors;
    /**
     * With the implicit no-argument constructor, Gson runs these initializers, so a JSON document
     * that lacks the key keeps -100 here and 0 for probabilityPercentage.
     */
    @SerializedName(value = "rssiThreshHold")
    private int rssiThreshHold = -100;
    @SerializedName(value = "probabilityPercentage")
    private int probabilityPercentage = 0;
    /**
     * Starts empty; setSensors copies its argument and turns null into an empty list, and
     * getSensors returns a view that throws on modification.
     */
    @SerializedName(value = "sensors")
    private List<SnapshotObservation> sensors = new ArrayList<>();

    public String getSchemaVersion()
    {
        return schemaVersion;
    }

    public void setSchemaVersion(final String schemaVersion)
    {
        this.schemaVersion = schemaVersion;
    }

    public long getDocVersion()
    {
        return docVersion;
    }

    public void setDocVersion(final long docVersion)
    {
        this.docVersion = docVersion;
    }

    public String getTimeStamp()
    {
        return timeStamp;
    }

    public void setTimeStamp(final String timeStamp)
    {
        this.timeStamp = timeStamp;
    }

    public List<SnapshotObservation> getSensors()
    {
        return Collections.unmodifiableList(sensors);
    }

    public void setSensors(final List<SnapshotObservation> sensors)
    {
        this.sensors = (sensors != null) ? new ArrayList<>(sensors) : new ArrayList<>();
    }

    public int getNoOfFloors()
    {
        return noOfFloors;
    }

    public void setNoOfFloors(final int noOfFloors)
    {
        this.noOfFloors = noOfFloors;
    }

    public void setProbabilityPercentage(final int probabilityPercentage)
    {
        this.probabilityPercentage = probabilityPercentage;
    }

    public void setRssiThreshHold(final int rssiThreshHold)
    {
        this.rssiThreshHold = rssiThreshHold;
    }

    public int getProbabilityPercentage()
    {
        return probabilityPercentage;
    }

    public int getRssiThreshHold()
    {
        return rssiThreshHold;
    }
}
