package com.bosch.pai.bearing.entity.featurespace;

import com.bosch.pai.bearing.entity.api.Entity;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Representation of the fingerprint that is assumed to be taken at a given location
 * <p/>
 * <p/>
 * Realizes the {@code Entity} interface to facilitate conversion to different representations
 */
@XmlRootElement
public class Fingerprint implements Entity {

    /**
     * There is no equals override, so fingerprints compare by identity even when their ids match.
     */
    @SerializedName("fingerprintID")
    private Integer fingerprintID;  // unique fingerprint id

    /**
     * Matches the snapshotID of a Snapshot entity.
     */
    @SerializedName("snapshotID")
    private Integer snapshotID;

    @SerializedName("fingerPrintName")
    private String fingerPrintName; // unique fingerprint name

    /**
     * Matches the featurespaceSelectionID of a FeatureSpaceSelection.
     */
    @SerializedName("featurespaceSelectionID")
    private Integer featurespaceSelectionID;  // the selection of specific values used during delta computation

    @SerializedName("sourceIDToValueIDs")
    private List<Integer> sourceIDToValueIDs = new ArrayList<>(); // technical IDs of the sources (GSM cells, BLE devices or WiFi APs)

    /**
     * JAXB needs this no-argument constructor.
     */
    public Fingerprint() {
    }

    public Integer getFingerprintID() {
        return fingerprintID;
    }

    public void setFingerprintID(Integer fingerprintID) {
        this.fingerprintID = fingerprintID;
    }

    public Integer getSnapshotID() {
        return snapshotID;
    }

    public void setSnapshotID(Integer snapshotID) {
        this.snapshotID = snapshotID;
    }

    public void setFingerPrintName(final String fingerPrintName) {
        this.fingerPrintName = fingerPrintName;
    }

    public String getFingerPrintName() {
        return this.fingerPrintName;
    }

    public Integer getFeaturespaceSelectionID() {
        return featurespaceSelectionID;
    }

    public void setFeaturespaceSelectionID(Integer featurespaceSelectionID) {
        this.featurespaceSelectionID = featurespaceSelectionID;
    }

    /**
     * A read-only view of the current list. After setSourceIDToValueIDs, views taken earlier still
     * show the old list.
     */
    public List<Integer> getSourceIDToValueIDs() {
        return Collections.unmodifiableList(sourceIDToValueIDs);
    }

    /**
     * Stores a copy and turns null into an empty list. Order and duplicates are kept, so callers
     * decide whether ids repeat.
     */
    public void setSourceIDToValueIDs(List<Integer> sourceIDToValueIDs) {
        this.sourceIDToValueIDs = sourceIDToValueIDs == null ? new ArrayList<Integer>() : new ArrayList<>(sourceIDToValueIDs);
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
