/*
 * Holds one detection result as a Gson-mapped record: the local time, per-location probabilities,
 * current site, level, id, arbitrary id and a snapshot flag. Each field is read and written
 * through a plain getter and setter pair with no checks, so any value, null included, is stored
 * and returned as given.
 */
package com.bosch.pai.bearing.algorithm.event;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class AlgorithmOutput {


    @SerializedName("localTime")
    private String localTime;


    @SerializedName("locationToProbabilityMap")
    private Map<String,Double> locationToProbabilityMap;


    @SerializedName("currentSite")
    private String currentSite;

    @SerializedName("level")
    private String level;

    @SerializedName("id")
    private String id;

    @SerializedName("arbitraryId")
    private String arbitraryId;

    /**
     * Starts as false rather than null; being a Boolean, setSnapshot can still store null, and
     * getSnapshot would then return null.
     */
    @SerializedName("snapshot")
    private Boolean snapshot = false;

    public Boolean getSnapshot() {
        return snapshot;
    }

    public void setSnapshot(Boolean snapshot) {
        this.snapshot = snapshot;
    }

    public String getArbitraryId() {
        return arbitraryId;
    }

    public void setArbitraryId(String arbitraryId) {
        this.arbitraryId = arbitraryId;
    }

    public String getLocalTime() {
        return localTime;
    }

    public void setLocalTime(String localTime) {
        this.localTime = localTime;
    }

    /**
     * Returns the map held by this object itself, not a copy, so changes made through it alter
     * this result.
     */
    public Map<String, Double> getLocationToProbabilityMap() {
        return locationToProbabilityMap;
    }

    public void setLocationToProbabilityMap(Map<String, Double> locationToProbabilityMap) {
        this.locationToProbabilityMap = locationToProbabilityMap;
    }

    public String getCurrentSite() {
        return currentSite;
    }

    public void setCurrentSite(String currentSite) {
        this.currentSite = currentSite;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
