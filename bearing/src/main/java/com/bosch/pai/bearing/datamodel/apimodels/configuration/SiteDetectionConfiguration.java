/*
 * Immutable carrier of one site's detection settings: name, RSSI threshold, probability percentage
 * and classifier version, all set once in the constructor. Each SerializedName key equals its
 * field name, so Gson reads and writes JSON keys identical to the fields.
 */
package com.bosch.pai.bearing.datamodel.apimodels.configuration;

import com.google.gson.annotations.SerializedName;

public class SiteDetectionConfiguration
{
    @SerializedName(value = "siteName")
    private final String siteName;
    @SerializedName(value = "rssiThreshHold")
    private final int rssiThreshHold;
    @SerializedName(value = "probabilityPercentage")
    private final int probabilityPercentage;
    /**
     * Held as a long, so values beyond the int range survive a JSON round trip.
     */
    @SerializedName(value = "classifierVersion")
    private final long classifierVersion;

    public SiteDetectionConfiguration(final String siteName,
            final int rssiThreshHold,
            final int probabilityPercentage,
            final long classifierVersion)
    {
        this.siteName = siteName;
        this.rssiThreshHold = rssiThreshHold;
        this.probabilityPercentage = probabilityPercentage;
        this.classifierVersion = classifierVersion;
    }

    public String getSiteName()
    {
        return siteName;
    }

    public int getRssiThreshHold()
    {
        return rssiThreshHold;
    }

    public int getProbabilityPercentage()
    {
        return probabilityPercentage;
    }

    public long getClassifierVersion()
    {
        return classifierVersion;
    }
}
