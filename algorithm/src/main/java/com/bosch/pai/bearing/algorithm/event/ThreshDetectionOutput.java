/*
 * Gson-mapped result of threshold-based detection: the local time, a location-to-probability map
 * and the site. The site is written under the key siteName rather than the currentSite key used by
 * AlgorithmOutput and SVMClassifierOutput. Accessors store and return values as given.
 */
package com.bosch.pai.bearing.algorithm.event;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class ThreshDetectionOutput {

    /**
     * Local time of the recording.
     */
    @SerializedName("localTime")
    private String localTime;

    /**
     * A map of location Ids and probability.
     */
    @SerializedName("locationToProbabilityMap")
    private Map<String, Double> locationToProbabilityMap;

    /**
     * Unique name for the site.
     */
    @SerializedName("siteName")
    private String siteName;


    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public String getLocalTime() {
        return localTime;
    }

    public void setLocalTime(String localTime) {
        this.localTime = localTime;
    }

    /**
     * Gives back the stored map itself, not a copy.
     */
    public Map<String, Double> getLocationToProbabilityMap() {
        return locationToProbabilityMap;
    }

    public void setLocationToProbabilityMap(Map<String, Double> locationToProbabilityMap) {
        this.locationToProbabilityMap = locationToProbabilityMap;
    }
}
