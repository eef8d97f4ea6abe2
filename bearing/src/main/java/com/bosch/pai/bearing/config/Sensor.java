package com.bosch.pai.bearing.config;

import com.bosch.pai.bearing.enums.Property;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

/**
 * Sensor preferences in a string-keyed map, saved under "preferencesMap". Keys are each property's
 * toString(), so changing that text orphans saved values.
 */
public class Sensor {
    /**
     * The constant DEFAULT_BLE_ACTIVE_MODE.
     */
    private static final ConfigurationSettings.ActiveMode DEFAULT_BLE_ACTIVE_MODE = ConfigurationSettings.ActiveMode.RECURSIVE;
    /**
     * The constant DEFAULT_BLE_ACTIVE_MODE_INTERVAL.
     * Unit ms
     */
    private static final int DEFAULT_BLE_ACTIVE_MODE_INTERVAL = 3 * 1000;
    /**
     * The constant DEFAULT_BLE_SCAN_TIMEOUT.
     * Unit ms
     */
    private static final int DEFAULT_BLE_SCAN_TIMEOUT = 2 * 1000;
    /**
     * The constant DEFAULT_MAGNETO_SCAN_TIMEOUT.
     * Unit ms
     */
    private static final int DEFAULT_MAGNETO_SCAN_TIMEOUT = 1000;
    /**
     * The constant DEFAULT_IMU_SCAN_TIMEOUT.
     * Unit ms
     */
    private static final int DEFAULT_IMU_SCAN_TIMEOUT = 3 * 1000;

    /**
     * WIFI Active mode
     */
    private static final ConfigurationSettings.ActiveMode DEFAULT_WIFI_ACTIVE_MODE = ConfigurationSettings.ActiveMode.RECURSIVE;

    /**
     * The constant DEFAULT_WIFI_ACTIVE_MODE_INTERVAL.
     * Unit ms
     */
    private static final int DEFAULT_WIFI_ACTIVE_MODE_INTERVAL = 3 * 1000;


    /**
     * The constant DEFAULT_DETECTION_SIGNAL_COUNT_THRESH.
     */
    private static final int DEFAULT_DETECTION_SIGNAL_COUNT_THRESH = 0;


    /**
     * The constant DETECTION_SIGNAL_RSSI_THRESH.
     */
    private static final int DETECTION_SIGNAL_RSSI_THRESH = 100;


    /**
     * The Sensor preferences map.
     */
    @SerializedName("preferencesMap")
    private Map<String, Object> sensorPreferencesMap = new HashMap<>();

    /**
     * Instantiates a new instance of Sensor preferences harness with default values
     * <p>
     * <p>
     * This can be called size effects (i) sets default vales for this object
     */
    protected Sensor() {

        /* init preferences map with defaults */
        sensorPreferencesMap.put(Property.Sensor.BLE_ACTIVE_MODE.toString(), DEFAULT_BLE_ACTIVE_MODE);
        // All timings are milliseconds: a 3000 ms BLE active-mode interval, a 2000 ms BLE scan
        // timeout, 1000 ms for the magnetometer and 3000 ms for the IMU.
        sensorPreferencesMap.put(Property.Sensor.BLE_ACTIVE_MODE_INTERVAL.toString(), DEFAULT_BLE_ACTIVE_MODE_INTERVAL);
        sensorPreferencesMap.put(Property.Sensor.BLE_SCAN_TIMEOUT.toString(), DEFAULT_BLE_SCAN_TIMEOUT);
        sensorPreferencesMap.put(Property.Sensor.MAGNETO_SCAN_TIMEOUT.toString(), DEFAULT_MAGNETO_SCAN_TIMEOUT);
        sensorPreferencesMap.put(Property.Sensor.IMU_SCAN_TIMEOUT.toString(), DEFAULT_IMU_SCAN_TIMEOUT);
        // Enums in this Object-typed map are written by name and come back from the file as
        // String, not ActiveMode, so compare by name.
        sensorPreferencesMap.put(Property.Sensor.WIFI_ACTIVE_MODE.toString(), DEFAULT_WIFI_ACTIVE_MODE);
        sensorPreferencesMap.put(Property.Sensor.WIFI_ACTIVE_MODE_INTERVAL.toString(), DEFAULT_WIFI_ACTIVE_MODE_INTERVAL);
        // Like the other numbers, these count thresholds read back from the file as Double.
        sensorPreferencesMap.put(Property.Sensor.DETECTION_SIGNAL_COUNT_THRESH.toString(), DEFAULT_DETECTION_SIGNAL_COUNT_THRESH);
        sensorPreferencesMap.put(Property.Sensor.DETECTION_SIGNAL_RSSI_THRESH.toString(), DETECTION_SIGNAL_RSSI_THRESH);

    }


    /**
     * With property Sensor.
     * <p>
     * <p>
     * This can be called size effects (i) sets sensor preferences harnessed to the preference property supplied
     *
     * @param key the key
     * @param val the val
     * @return instance of sensor preferences
     */
    public Sensor withProperty(Property.Sensor key, Object val) {
        sensorPreferencesMap.put(key.toString(), val);

        /* return this configuration for further config */
        return this;
    }


    /**
     * Gets sensor preference harnessed to the preference property supplied
     *
     * @param propertyOfInterest the property of interest
     * @return sensor preference harnessed to the preference property supplied, NULL if the key does not exist
     */
    public Object getProperty(Property.Sensor propertyOfInterest) {

        // A key stored with a null value also yields null, so null does not distinguish an absent
        // key from one set to null.
        if (!sensorPreferencesMap.containsKey(propertyOfInterest.toString()))
            return null;

        return sensorPreferencesMap.get(propertyOfInterest.toString());
    }

    @Override
    public String toString() {
        return "[Sensor : preferenceMap :: " + sensorPreferencesMap + "]";
    }
}
