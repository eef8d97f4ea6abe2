/*
 * Holds one benchmark record as five strings with plain getters and setters: time stamp, detected
 * and expected location, location-to-confidence text, and distance from an incorrect detection.
 * Equals and hashCode both use all five fields, so equal records hash alike and work as set
 * members or map keys.
 */
package com.bosch.pai.bearing.logger.automated;

public class BenchmarkData {

    private String timeStamp;
    /**
     * The location and distance fields start as empty strings, so an unset field compares equal to
     * one explicitly set to empty.
     */
    private String detectedLocation = "";
    private String expectedLocation = "";
    private String locationsToConfidenceLvl = "";
    private String distanceFromIncorrectDetectedLocation = "";

    public String getTimeStamp () {
        return timeStamp;
    }

    public void setTimeStamp (String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getDetectedLocation () {
        return detectedLocation;
    }

    public void setDetectedLocation (String detectedLocation) {
        this.detectedLocation = detectedLocation;
    }

    public String getExpectedLocation () {
        return expectedLocation;
    }

    public void setExpectedLocation (String expectedLocation) {
        this.expectedLocation = expectedLocation;
    }

    public String getLocationsToConfidenceLvl () {
        return locationsToConfidenceLvl;
    }

    public void setLocationsToConfidenceLvl (String locationsToConfidenceLvl) {
        this.locationsToConfidenceLvl = locationsToConfidenceLvl;
    }

    public void setDistanceFromIncorrectDetectedLocation (String distanceFromIncorrectDetectedLocation) {
        this.distanceFromIncorrectDetectedLocation = distanceFromIncorrectDetectedLocation;
    }

    public String getDistanceFromIncorrectDetectedLocation () {
        return distanceFromIncorrectDetectedLocation;
    }

    @Override
    public boolean equals (Object o) {
        BenchmarkData benchmarkData = null;
        // Comparing exact classes means a subclass instance is never equal to this one, and a null
        // argument gives false.
        if (o != null && o.getClass () == this.getClass ()) {
            benchmarkData = (BenchmarkData) o;
        }
        return benchmarkData != null && (timeStamp.equals (benchmarkData.getTimeStamp ())
                && detectedLocation.equals (benchmarkData.getDetectedLocation ())
                && expectedLocation.equals (benchmarkData.getExpectedLocation ())
                && locationsToConfidenceLvl.equals (benchmarkData.getLocationsToConfidenceLvl ())
                && distanceFromIncorrectDetectedLocation.equals (benchmarkData.getDistanceFromIncorrectDetectedLocation ()));
    }

    @Override
    public int hashCode () {
        // The fields here match those compared in equals, which keeps equal objects at equal hash
        // codes.
        return java.util.Objects.hash (timeStamp, detectedLocation, expectedLocation, locationsToConfidenceLvl,
                distanceFromIncorrectDetectedLocation);
    }
}
