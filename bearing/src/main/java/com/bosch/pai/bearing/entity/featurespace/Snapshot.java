/*
 * Snapshot record mapping each sensor type to the list of source id strings captured with it,
 * under a snapshot id.
 */
package com.bosch.pai.bearing.entity.featurespace;

import com.bosch.pai.bearing.datamodel.apimodels.configuration.BearingConfiguration;
import com.bosch.pai.bearing.entity.api.Entity;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Representation of all sources used for the snapshot, grouped by sensor type
 * <p/>
 * <p/>
 * Realizes the {@code Entity} interface to facilitate conversion to different representations
 */
@XmlRootElement
public class Snapshot implements Entity {

    @SerializedName("snapshotID")
    private Integer snapshotID;
    /**
     * Has no initializer, so it is null on a new instance until a map is set.
     */
    @SerializedName("sensorTypeToSourceIDs")
    private Map<BearingConfiguration.SensorType, List<String>> sensorTypeToSourceIDs;

    public Snapshot() {
    }

    public Integer getSnapshotID() {
        return snapshotID;
    }

    public void setSnapshotID(Integer snapshotID) {
        this.snapshotID = snapshotID;
    }

    /**
     * Returns the stored map itself rather than a copy or read-only view, unlike the list
     * accessors of the other entities, so callers can change the snapshot's contents through it.
     */
    public Map<BearingConfiguration.SensorType, List<String>> getSensorTypeToSourceIDs() {
        return sensorTypeToSourceIDs;
    }

    public void setSensorTypeToSourceIDs(Map<BearingConfiguration.SensorType, List<String>> sensorTypeToSourceIDs) {
        this.sensorTypeToSourceIDs = sensorTypeToSourceIDs;
    }

    @Override
    public String toJSON() {
        return null;
    }

    @Override
    public String toXML() {
        return null;
    }

}
