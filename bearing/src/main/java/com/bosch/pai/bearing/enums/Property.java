/*
 * Maps each top-level setting to the key string that toString returns. Nested enums for algorithm
 * and sensor settings likewise return dotted keys such as fingerprint.sampleCount, and a
 * ServerExistence enum holds plain values. Each enum's constructor stores the key in its own
 * field, so name() still gives the Java constant while toString gives the key.
 */
package com.bosch.pai.bearing.enums;

public enum Property {
    OPERATION_MODE("operationMode"),
    DATA_STORE_LOCATION("dataStoreLocation"),
    SERVER_URL("serverURL"),
    ALGORITHM("algorithmPreferences"),
    SENSOR("sensorPreferences");

    private String propertyOfInterest;

    // value of properties
    public enum Algorithm {
        //Algorithm Settings
        FINGERPRINT_SAMPLE_COUNT("fingerprint.sampleCount"), SNAPSHOT_THRESHOLD("snapshot.threshold");

        private String propertyOfInterest;

        // private constructor
        private Algorithm(String propertyOfInterest) {
            this.propertyOfInterest = propertyOfInterest;
        }

        /**
         * SNAPSHOT_THRESHOLD.toString() gives snapshot.threshold, so string concatenation and
         * logging show the key, not the constant name.
         */
        @Override
        public String toString() {
            return this.propertyOfInterest;
        }
    }

    // value of a property
    public enum ServerExistence {
        /**
         * Having no key field, these two fall back to the default toString, which returns the
         * constant name.
         */
        AWS,
        SPAR;
    }

    // value of properties
    public enum Sensor {
        //Sensor Settings
        BLE_ACTIVE_MODE("sensorBLE.activeMode"), BLE_ACTIVE_MODE_INTERVAL("sensorBLE.activeModeInterval"),

        BLE_SCAN_TIMEOUT("sensorBLE.scanTimeOut"), MAGNETO_SCAN_TIMEOUT("sensorMAGNETO.scanTimeOut"), IMU_SCAN_TIMEOUT(
                "sensorIMU.scanTimeOut"),

        WIFI_ACTIVE_MODE("sensorWIFI.activeMode"), WIFI_ACTIVE_MODE_INTERVAL("sensorWIFI.activeModeInterval"),
        DETECTION_SIGNAL_COUNT_THRESH("detectionSignalThresh"),
        DETECTION_SIGNAL_RSSI_THRESH("detectionSignalRSSIThresh");

        private String propertyOfInterest;

        // private constructor
        private Sensor(String propertyOfInterest) {
            this.propertyOfInterest = propertyOfInterest;
        }

        @Override
        public String toString() {
            return this.propertyOfInterest;
        }
    }

    /**
     * private constructor for this enum.
     */
    private Property(String propertyOfInterest) {
        this.propertyOfInterest = propertyOfInterest;
    }

    @Override
    public String toString() {
        return this.propertyOfInterest;
    }
}
