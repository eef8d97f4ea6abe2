/*
 * Threshold record holding an integer id, site and location names and the threshold content as a
 * string, with Gson keys equal to the field names. Without equals or hashCode, two instances
 * compare by identity.
 */
package com.bosch.pai.bearing.entity;

import com.bosch.pai.bearing.entity.api.Entity;
import com.google.gson.annotations.SerializedName;

/**
 * Modeling the threshold configuration data entity.
 */
public class ThreshData implements Entity{
    @SerializedName("threshId")
    private Integer threshId;
    @SerializedName("siteName")
    private String siteName;
    @SerializedName("locationName")
    private String locationName;
    @SerializedName("threshContent")
    private String threshContent;

    public void setSiteName(final String siteName) {
        this.siteName = siteName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public void setThreshContent(String threshContent) {
        this.threshContent = threshContent;
    }

    public String getSiteName() {
        return siteName;
    }

    public String getThreshContent() {
        return threshContent;
    }

    public void setThreshId(Integer threshId) {
        this.threshId = threshId;
    }

    public Integer getThreshId() {
        return threshId;
    }

    public String getLocationName() {
        return locationName;

    }

    @Override
    public String toJSON() {
        return null;
    }

    @Override
    public String toXML() {
        return null;
    }

    /**
     * Concatenates the four fields after fixed labels; each label follows the previous value with
     * no separator, and null fields print as null, so id 3 and site A give [ThreshData::threshId:
     * 3siteName: A and so on.
     */
    @Override
    public String toString(){
        return "[ThreshData::threshId: "+ threshId +
                "siteName: "+ siteName+
                "locationName: "+ locationName+
                "threshContent: "+ threshContent+"]";
    }

}
