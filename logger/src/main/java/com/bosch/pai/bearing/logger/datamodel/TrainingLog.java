/*
 * Renders one training location as comma-separated rows under the SensingLocation, StartTime and
 * EndTime columns. Each call to getLogData stamps the row with the current local time, placed as
 * the start or end time depending on the At value given.
 */
package com.bosch.pai.bearing.logger.datamodel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TrainingLog {

    private String trainingLocation;

    private static final String DELIMITER = ",";

    public TrainingLog(String trainingLocation) {
        this.trainingLocation = trainingLocation;
    }

    public String[] getHeader() {
        return new String[] {
                "SensingLocation",
                "StartTime",
                "EndTime"
        };
    }

    public enum At { START, STOP }

    public String getLogData(At at) {
        if (at == At.START) {
            // START gives leading comma, location, comma, time, so the time lands under StartTime.
            return new StringBuilder().append(DELIMITER).append(trainingLocation).append(DELIMITER)
                    .append(getLocalTime()).append("\n").toString();
        } else {
            // The doubled delimiter leaves StartTime empty so the time lands under EndTime; any
            // value other than START, including null, takes this path.
            return new StringBuilder().append(DELIMITER).append(trainingLocation).append(DELIMITER)
                    .append(DELIMITER).append(getLocalTime()).append("\n").toString();
        }
    }

    @Override
    public String toString() {
        return new StringBuilder()
                .append("[")
                .append("TrainingLog")
                .append(" :: trainingLocation: ").append(trainingLocation)
                .append("]").toString();
    }

    private String getLocalTime() {
        // Day/month/year with a 24-hour clock; a new formatter is built on each call, so no
        // instance is shared between calls.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return sdf.format(date);
    }

}
