package com.bosch.pai.bearing.config;

import com.bosch.pai.bearing.enums.Property;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

/**
 * Algorithm preferences in a string-keyed map, saved in config.json under "preferencesMap".
 * Renaming the Java field is harmless, but changing that JSON name drops the values already saved.
 */
public class AlgorithmConfiguration {

    /**
     * The Algorithm preferences map.
     */
    @SerializedName("preferencesMap")
    private Map<String, Object> algorithmPreferencesMap = new HashMap<>();
    /**
     * Stored as Integer here. After a round trip through Gson the Object-typed map returns Double
     * (60.0), so readers should go through Number.
     */
    private static final int DEFAULT_FINGERPRINT_SAMPLE_COUNT = 60;
    private static final int DEFAULT_SNAPSHOT_THRESHOLD = -100;

    /**
     * Instantiates a new instance of AlgorithmConfiguration with default values
     * <p>
     * <p>
     * This can be called size effects (i) sets default vales for this object
     */

    protected  AlgorithmConfiguration() {

        /* init preferences map with defaults */
        algorithmPreferencesMap.put(Property.Algorithm.FINGERPRINT_SAMPLE_COUNT.toString(),
                DEFAULT_FINGERPRINT_SAMPLE_COUNT);
        algorithmPreferencesMap.put(Property.Algorithm.SNAPSHOT_THRESHOLD.toString(),
                DEFAULT_SNAPSHOT_THRESHOLD);
    }


    /**
     * Sets algorithm preference harnessed to the preference property supplied
     * <p>
     * <p>
     * This can be called size effects (i) sets algorithm preference harnessed to the preference property supplied
     *
     * @param key the key
     * @param val the val
     * @return this configuration
     */

    public AlgorithmConfiguration withProperty(Property.Algorithm key, Object val) {
        // The key is the property's toString(), so changing that text orphans values already
        // saved.
        algorithmPreferencesMap.put(key.toString(), val);

        /* return this configuration for further config */
        return this;
    }


    /**
     * Gets algorithm preference harnessed to the preference property supplied
     *
     * @param propertyOfInterest the property of interest
     * @return algorithm preference harnessed to the preference property supplied
     */

    public Object getProperty(Property.Algorithm propertyOfInterest) {
        return algorithmPreferencesMap.get(propertyOfInterest.toString());
    }

    @Override
    public String toString() {
        return "[AlgorithmConfiguration : PreferenceMap :: " + algorithmPreferencesMap + "]";
    }
}
