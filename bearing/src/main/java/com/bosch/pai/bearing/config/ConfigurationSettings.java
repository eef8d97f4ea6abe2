package com.bosch.pai.bearing.config;

import com.bosch.pai.bearing.datamodel.apimodels.configuration.BearingConfiguration;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The type Configuration settings used to read user configys and described default operation modes of the API
 */

public final class ConfigurationSettings {

    /**
     * The Logger.
     */
    private static Logger logger = LoggerFactory.getLogger(ConfigurationSettings.class);


    /**
     * The shared configuration instance.
     */
    private static volatile ConfigurationSettings config;


    /**
     * Ble/Wifi active modes
     */
    public enum ActiveMode {
        RESPONSIVE, RECURSIVE
    }

    /**
     * Bearing300 can store historical data at a preferred location of the device.
     */
    public enum DataStorePathPreference {
        /**
         * Located in the application internal storage space.
         */
        INTERNAL,
        /**
         * External data store path preference.
         */
        EXTERNAL
    }

    /**
     * Must run before getConfiguration, saveConfigObject or deleteConfigObject, because
     * CONFIG_FILE starts as null and those calls take its substring. Pass basePath without a
     * trailing separator: "/data/app" gives "/data/app/config.json".
     */
    public static void setConfigFileLocation(String basePath) {
        CONFIG_FILE = basePath + SEPARATOR + "config.json";
    }


    /**
     * Arguments are in the order always-scanning, Wi-Fi, location. RULE2, for example, enables
     * always-scanning and location but not Wi-Fi.
     */
    public enum SENSOR_RULEBOOK {

        RULE0(false, true, true), RULE2(true, false, true), RULE3(true, true, true);

        private SENSOR_RULEBOOK(boolean alwaysScanningEnabled, boolean isWifiEnabled, boolean isLocationEnabled) {

            this.isAlwaysScanningEnabled = alwaysScanningEnabled;
            this.isWifiEnabled = isWifiEnabled;
            this.isLocationEnabled = isLocationEnabled;
        }

        private boolean isAlwaysScanningEnabled;
        private boolean isWifiEnabled;
        private boolean isLocationEnabled;

        public boolean getAlwaysScanAvailable() {
            return this.isAlwaysScanningEnabled;
        }

        public boolean getIsWifiEnabled() {
            return this.isWifiEnabled;
        }

        public boolean getLocationEnabled() {
            return this.isLocationEnabled;
        }
    }

    public enum FINGERPRINT_RULEBOOK {

        //WIFI
        RULE1(BearingConfiguration.SensorType.ST_WIFI),

        //WIFI and Magneto
        RULE2(BearingConfiguration.SensorType.ST_WIFI, BearingConfiguration.SensorType.ST_MAGNETO),

        //WIFI and Magneto and IMU
        RULE3(BearingConfiguration.SensorType.ST_WIFI, BearingConfiguration.SensorType.ST_MAGNETO, BearingConfiguration.SensorType.ST_IMU),

        //WIFI and IMU
        RULE4(BearingConfiguration.SensorType.ST_WIFI, BearingConfiguration.SensorType.ST_IMU),

        //BLE
        RULE5(BearingConfiguration.SensorType.ST_BLE);

        private List<BearingConfiguration.SensorType> supportedSensors;

        private FINGERPRINT_RULEBOOK(BearingConfiguration.SensorType... listOfSupportedSensors) {

            this.supportedSensors = Arrays.asList(listOfSupportedSensors);
        }

        public List<BearingConfiguration.SensorType> getSensors() {
            // Arrays.asList is fixed-size and backed by the varargs array. A read-only view stops
            // callers altering a list that every user of the constant shares.
            return Collections.unmodifiableList(supportedSensors);
        }
    }


    public enum THRESHOLD_RULEBOOK {

        //BLE
        RULE1(BearingConfiguration.SensorType.ST_BLE);

        private List<BearingConfiguration.SensorType> supportedSensors;

        private THRESHOLD_RULEBOOK(BearingConfiguration.SensorType... listOfSupportedSensors) {

            this.supportedSensors = Arrays.asList(listOfSupportedSensors);
        }

        public List<BearingConfiguration.SensorType> getSensors() {
            return Collections.unmodifiableList(supportedSensors);
        }
    }


    /**
     * The separator used in pre-pending the absolute path to the config file
     */
    private static final String SEPARATOR = File.separator;

    /**
     * The Config file, file which stores user config
     */
    private static String CONFIG_FILE;

    /**
     * Used only when no readable config file exists; a loaded file keeps its own URL.
     */
    private static final String DEFAULT_SERVER_URL = "http://localhost:8083/gatewayService/bearing300/";


    /**
     * <h3>Whether rolling average is used for WiFi</h3>
     */
    @SuppressWarnings("CanBeFinal")
    @SerializedName("rollingAverageForWifi")
    @Expose
    private boolean rollingAverageForWifi;

    /**
     * <h3>Rolling average window size</h3>
     */
    @SuppressWarnings("CanBeFinal")
    @SerializedName("rollingAverageWindowSize")
    @Expose
    private int rollingAverageWindowSize;

    /**
     * <h3>Whether the Kalman smoother is used</h3>
     */
    @SuppressWarnings("CanBeFinal")
    @SerializedName("kalmanSmoother")
    @Expose
    private boolean kalmanSmoother;

    /**
     * <h3>Number of decisions before a decision is taken</h3>
     */
    @SuppressWarnings("CanBeFinal")
    @SerializedName("numberOfDecisions")
    @Expose
    private int numberOfDecisions;

    /**
     * <h3>Preference mapOfIntegerToWeight for rolling window</h3>
     */
    @SerializedName("mapOfIntegerToWeight")
    @Expose
    private Map<Integer, Double> mapOfIntegerToWeight;


    /**
     * OperationMode of Bearing300 API.
     */
    @SerializedName("operationMode")
    @Expose
    private String operationMode;


    /**
     * The URL where app will broker data to the server
     */
    @SerializedName("serverURL")
    @Expose
    private String serverURL;

    /**
     * Algorithm related preferences
     */
    @SerializedName("algorithmConfigurationPreferences")
    @Expose
    private AlgorithmConfiguration algorithmConfigurationPreferences;

    /**
     * Sensor related preferences
     */
    @SerializedName("sensorPreferences")
    @Expose
    private Sensor sensorPreferences;

    /**
     * The Data store path preference. Vals: internal,external
     */
    @SerializedName("dataStorePathPreference")
    @Expose
    private DataStorePathPreference dataStorePathPreference;



    /**
     * Creates the configuration settings; the data store path preference defaults to internal.
     *
     * @param serverUrl                       the server url
     * @param algorithmConfigurationPrefs     preference harness for algorithm
     * @param sensorPrefs                     the preference harness for sensor preferences
     * @param numberOfDecisions               Number of decisions before a decision is taken
     * @param mapOfIntegerToWeight            Preference mapOfIntegerToWeight for rolling window
     * @param kalmanSmoother                  whether the Kalman smoother is used
     * @param enableRollingAverageForRawScans whether rolling average is used on raw scans
     * @param rollingAverageWindowSize        rolling average window size
     */
    private ConfigurationSettings(String serverUrl, AlgorithmConfiguration algorithmConfigurationPrefs,
                                  Sensor sensorPrefs, int numberOfDecisions, Map<Integer, Double> mapOfIntegerToWeight,
                                  Boolean kalmanSmoother, Boolean enableRollingAverageForRawScans, int rollingAverageWindowSize) {

        this.serverURL = serverUrl;
        this.algorithmConfigurationPreferences = algorithmConfigurationPrefs;
        this.sensorPreferences = sensorPrefs;
        this.numberOfDecisions = numberOfDecisions;
        this.mapOfIntegerToWeight = mapOfIntegerToWeight;
        // The Boolean arguments are unboxed, so passing null throws NullPointerException.
        this.kalmanSmoother = kalmanSmoother;
        this.rollingAverageForWifi = enableRollingAverageForRawScans;
        this.rollingAverageWindowSize = rollingAverageWindowSize;
        // INTERNAL applies only to freshly built defaults. A loaded file without
        // dataStorePathPreference leaves it null.
        this.dataStorePathPreference = DataStorePathPreference.INTERNAL;
    }

    /**
     * Gets config object that acts as a placeholder of all user settings.
     *
     * @return the configuration
     */
    public static ConfigurationSettings getConfiguration() {

        // Rereads the file on every call and replaces the shared instance. Changes made through
        // the with* methods are lost unless saveConfigObject ran first.
        config = loadConfigObject();

        // Null means the file was missing, empty or unparsable, since Gson returns null for empty
        // input.
        if (config == null) {

            // Six entries, keys 0 to 5, the same count as numberOfDecisions of 6. The weights sum
            // to 15, so key 0 carries 10/15 ≈ 0.67 and each other key about 0.07.
            Map<Integer, Double> mapOfIntegerToWeight = new HashMap<>();
            mapOfIntegerToWeight.put(0, 10.0);
            mapOfIntegerToWeight.put(1, 1.0);
            mapOfIntegerToWeight.put(2, 1.0);
            mapOfIntegerToWeight.put(3, 1.0);
            mapOfIntegerToWeight.put(4, 1.0);
            mapOfIntegerToWeight.put(5, 1.0);

            // These defaults are 6 decisions, Kalman smoother on, rolling average on and a window
            // size of 5.
            config = new ConfigurationSettings(DEFAULT_SERVER_URL, new AlgorithmConfiguration(), new Sensor(), 6,
                    mapOfIntegerToWeight, true, true, 5);

            // Persisting the defaults lets the next call load them instead of rebuilding them. The
            // result is not checked, so a failed write only repeats this on the next call.
            saveConfigObject(config);
        }

        return config;
    }

    /**
     * Load instance of {@link ConfigurationSettings} from the internal data folder
     * <p>
     * Returns null if the file cannot be read or is not in the expected format.
     *
     * @return configuration
     */
    private static ConfigurationSettings loadConfigObject() {

        ConfigurationSettings configurationSettings = null;

        StringBuilder stringBuilder = new StringBuilder();

        // Parent directory of CONFIG_FILE; it is created as a side effect even when only reading.
        File dirs = new File(CONFIG_FILE.substring(0, CONFIG_FILE.lastIndexOf(File.separator)));


        if (!dirs.exists()) {

            boolean dirsCreationStatus = dirs.mkdirs();
            logger.debug("Directory created status :: {}", dirsCreationStatus);
        }


        File file = new File(CONFIG_FILE);

        try (FileReader fileReader = new FileReader(file);
             BufferedReader bufferedReader = new BufferedReader(fileReader);) {

            String line;
            // Lines are joined without separators. JSON allows no raw newline inside strings, so
            // the text parses the same.
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            // A missing file also lands here. The builder stays empty, and parsing then yields
            // null.
            logger.error("Error reading access points from file", e);
        }

        // With a plain builder, every non-static field is read and written whether or not it
        // carries @Expose.
        Gson gsonParser = new GsonBuilder().create();

        Type configTypeToken = new TypeToken<ConfigurationSettings>() {
        }.getType();
        try {
            // The private constructor is not called, so fields absent from the file stay null, 0
            // or false. A nested preferences map present in the file replaces the constructor
            // defaults whole, so keys the file lacks are gone.
            configurationSettings = gsonParser.fromJson(stringBuilder.toString(), configTypeToken);
        } catch (JsonParseException parser) {
            logger.error("Error parsing JSON", parser);
        }

        return configurationSettings;

    }


    public void deleteConfigObject() {
        // Removes only the file. The shared instance stays in memory until the next
        // getConfiguration, which writes defaults back to disk.
        final File file = new File(CONFIG_FILE);
        if (file.exists()) {
            final boolean isdeleted = file.delete();
            logger.debug("Config file deleted :: {}", isdeleted);
        }

    }

    /**
     * Save boolean.
     *
     * @param o the configSettingsObject instance of {@link ConfigurationSettings}
     * @return the boolean indicating save status
     */
    public static boolean saveConfigObject(ConfigurationSettings o) {


        // Returns false without touching the file.
        if (o == null) {

            logger.error("null configuration to save");
            return false;
        }


        Gson gson = new GsonBuilder().create();


        String serializedConfig = gson.toJson(o);


        /* Check if directory exists to store this file - if it does not then create it. */

        File directory = new File(CONFIG_FILE.substring(0, CONFIG_FILE.lastIndexOf(File.separator)));

        if (!directory.exists()) {
            boolean status = directory.mkdirs();
            logger.debug("Directory created status :: " + status);
        }

        File file = new File(CONFIG_FILE);


        // With append set to false the file is truncated, so each save replaces the whole content.
        try (FileWriter fileWriter = new FileWriter(file, false);
             BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);) {

            bufferedWriter.write(serializedConfig);
            logger.info("Writing data to file persistence space :: " + file.getPath());

        } catch (IOException e) {
            logger.error("Error writing to file persistence space", e);
            return false;
        }

        return true;
    }


    /**
     * With server url.
     *
     * @param val the val
     * @return the configuration settings, or null if the URL is invalid
     */
    public ConfigurationSettings withServerURL(String val) {


        URI uri = null;
        try {
            // Both steps are needed. new URI accepts relative or unknown-scheme text, and toURL
            // rejects it with IllegalArgumentException when the URI is not absolute or
            // MalformedURLException when no protocol handler exists.
            uri = new URI(val);
            /* Implicit conversion to determine validity */
            uri.toURL();
        } catch (MalformedURLException | IllegalArgumentException | URISyntaxException e) {
            logger.error("invalid URL");
            // Returns null instead of a configuration, so callers chaining further calls must
            // check the result.
            return null;
        }

        // Nothing is written to disk until saveConfigObject.
        this.serverURL = val;
        return this;
    }


    /**
     * With data storage path preference.
     *
     * @param val the val
     * @return the configuration settings
     */
    public ConfigurationSettings withDataStoragePathPreference(DataStorePathPreference val) {
        // Like withServerURL, this stores the value as given.
        this.dataStorePathPreference = val;
        return this;
    }


    /**
     * With algorithm preferences.
     *
     * @param val the val
     * @return the configuration settings
     */
    public ConfigurationSettings withAlgorithmPreferences(AlgorithmConfiguration val) {
        this.algorithmConfigurationPreferences = val;
        return this;
    }


    /**
     * With sensor preferences.
     *
     * @param val the val
     * @return the configuration settings
     */
    public ConfigurationSettings withSensorPreferences(Sensor val) {
        this.sensorPreferences = val;
        return this;
    }


    /**
     * Gets server url.
     *
     * @return the server url upon which observations are re-directed.
     */
    public String getServerURL() {
        return this.serverURL;
    }


    /**
     * Gets algorithm configuration preferences.
     *
     * @return the algorithm configuration preferences
     */
    public AlgorithmConfiguration getAlgorithmConfigurationPreferences() {
        return algorithmConfigurationPreferences;
    }


    /**
     * Gets sensor preferences.
     *
     * @return the sensor preferences for different sensors
     */
    public Sensor getSensorPreferences() {
        return sensorPreferences;
    }


    /**
     * Gets number of decisions.
     *
     * @return the number of decisions
     */
    public int getNumberOfDecisions() {
        return numberOfDecisions;
    }

    /**
     * Sets number of decisions.
     *
     * @param val the number of decisions
     */
    public void setNumberOfDecisions(int val) {
        this.numberOfDecisions = val;

    }

    /**
     * Is rolling average for wifi boolean.
     *
     * @return the boolean indicating if using rolling average on WiFi AP detections.
     */
    public boolean isRollingAverageForWifi() {
        return rollingAverageForWifi;
    }

    /**
     * Gets rolling average window size.
     *
     * @return the rolling average overarching window size
     */
    public int getRollingAverageWindowSize() {
        return rollingAverageWindowSize;
    }


    /**
     * Is kalman smoother boolean.
     *
     * @return boolean indicating if using Kalman Smoother
     */
    public boolean isKalmanSmoother() {
        return kalmanSmoother;
    }

    /**
     * Gets map of integer to weight.
     *
     * @return the map of integer to weight
     */
    public Map<Integer, Double> getMapOfIntegerToWeight() {
        // Returns the stored map itself, not a copy, so caller edits change this configuration.
        return mapOfIntegerToWeight;
    }

    /**
     * Sets map of integer to weight.
     *
     * @param val the map of integer to weight
     */
    public void setMapOfIntegerToWeight(Map<Integer, Double> val) {
        this.mapOfIntegerToWeight = val;
    }

    /**
     * The data store path preference
     *
     * @return the data store path preference
     */
    public DataStorePathPreference getDataStorePathPreference() {
        return this.dataStorePathPreference;
    }

    @Override
    public String toString() {
        return "[ConfigurationSettings : OperationMode :: " + operationMode
                + " ServerURL :: " + serverURL + "AlgorithmConfiguration Prefs :: " + algorithmConfigurationPreferences
                + " Sensor Prefs ::" + sensorPreferences + "]";
    }
}
