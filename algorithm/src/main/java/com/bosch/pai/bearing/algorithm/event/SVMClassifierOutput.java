/*
 * Gson-mapped classifier result holding the local time, a location-to-probability map and the
 * current site, under the same JSON keys as the matching fields of AlgorithmOutput. Setters and
 * getters store and return values unchanged, nulls included.
 */
package com.bosch.pai.bearing.algorithm.event;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class SVMClassifierOutput {


    @SerializedName("localTime")
    private String localTime;


    @SerializedName("locationToProbabilityMap")
    private Map<String,Double> locationToProbabilityMap;


    @SerializedName("currentSite")
    private String currentSite;

    public void setLocalTime(String localTime) {
        this.localTime = localTime;
    }

    public void setLocationToProbabilityMap(Map<String, Double> locationToProbabilityMap) {
        this.locationToProbabilityMap = locationToProbabilityMap;
    }

    public void setCurrentSite(String currentSite) {
        this.currentSite = currentSite;
    }

    public String getLocalTime() {
        return localTime;
    }

    /**
     * Returns the held map directly, so edits made through it change this output.
     */
    public Map<String, Double> getLocationToProbabilityMap() {
        return locationToProbabilityMap;
    }

    public String getCurrentSite() {
        return currentSite;
    }
}
