/*
 * Holds one detection outcome and renders it as a comma-separated row. getLogData writes a leading
 * comma, then the detected, expected, confidence and distance values, and ends the row with a
 * newline. getHeader returns the column names in that same order, so a header and any number of
 * rows line up as a table.
 */
package com.bosch.pai.bearing.logger.datamodel;

public class DetectionLog {

    // 0 DetectedResult/ 1 ExpectedResult/ 2 ConfidenceLevelInfo / 3 Distance_far_from_expected_location
    private String detectedLocation;
    private String expectedLocation;

    private String confidenceLevelInfo;

    private String distanceFarFromExpectedLocation;

    private static final String DELIMITER = ",";

    public DetectionLog(String detectedLocation, String expectedLocation) {
        this.detectedLocation = detectedLocation;
        this.expectedLocation = expectedLocation;

        // Optional columns start empty so an unset value still yields four fields, for example
        // ",A,B,,\n" when neither setter was called.
        this.confidenceLevelInfo = "";
        this.distanceFarFromExpectedLocation = "";
    }

    public void setConfidenceLevelInfo(String confidenceLevelInfo) {
        // Commas are turned into '|' so a value like "0.8,0.2" stays in one column as "0.8|0.2"
        // instead of pushing the later fields right.
        this.confidenceLevelInfo = confidenceLevelInfo.replace(',', '|');
    }

    public void setDistanceFarFromExpectedLocation(String distanceFarFromExpectedLocation) {
        this.distanceFarFromExpectedLocation = distanceFarFromExpectedLocation;
    }

    public String getLogData() {
        // The row begins with the delimiter, so the first column of each row is empty and
        // DetectedResult is the second.
        return new StringBuilder().append(DELIMITER)
                .append(detectedLocation).append(DELIMITER)
                .append(expectedLocation).append(DELIMITER)
                .append(confidenceLevelInfo).append(DELIMITER)
                .append(distanceFarFromExpectedLocation).append("\n")
                .toString();
    }

    /**
     * Order must match the append order in getLogData so each name sits over its value.
     */
    public String[] getHeader() {
        return new String[] {
                "DetectedResult",
                "ExpectedResult",
                "ConfidenceLevelInfo",
                "DistanceFarFromExpectedLocation"
        };
    }

    @Override
    public String toString() {
        return new StringBuilder()
                .append("[")
                .append("DetectionLog")
                .append(" :: detectedLocation: ").append(detectedLocation)
                .append(" expectedLocation: ").append(expectedLocation)
                .append(" confidenceLevelInfo: ").append(confidenceLevelInfo)
                .append(" distanceFarFromExpectedLocation: ").append(distanceFarFromExpectedLocation)
                .append("]").toString();
    }

}
