/*
 * Carries a site's id, name, schema and document versions, floor count, signal threshold and
 * probability percentage. Gson fills it from JSON by the @SerializedName keys, and @XmlRootElement
 * lets JAXB bind it as an XML root. Only id, name and floor count have setters; the other values
 * come in through deserialization.
 */
package com.bosch.pai.bearing.entity;

import com.bosch.pai.bearing.entity.api.Entity;
import com.google.gson.annotations.SerializedName;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Stored record of a site. Gson also reads a site snapshot JSON into it, so the field names follow
 * that document's keys.
 */
@XmlRootElement
public class Site implements Entity {

    @SerializedName("siteId")
    private Long siteId;

    @SerializedName("siteName")
    private String siteName;

    @SerializedName("schemaVersion")
    private String schemaVersion;

    @SerializedName("docVersion")
    private long docVersion;

    @SerializedName("noOfFloors")
    private int noOfFloors;

    /**
     * The JSON key is spelled "rssiThreshHold", unlike the field. A document without that key
     * keeps the initializer's -100, because Gson builds the object through the implicit
     * no-argument constructor and so runs field initializers.
     */
    @SerializedName("rssiThreshHold")
    private int rssiThreshhold = -100;

    @SerializedName("probabilityPercentage")
    private int probabilityPercentage;

    public Long getSiteId() {
        return siteId;
    }

    public void setSiteId(Long siteId) {
        this.siteId = siteId;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public String getSchemaVersion() {
        return schemaVersion;
    }

    public long getDocVersion() {
        return docVersion;
    }

    public int getNoOfFloors() {
        return noOfFloors;
    }

    public void setNoOfFloors(int noOfFloors) {
        this.noOfFloors = noOfFloors;
    }

    public int getRssiThreshhold() {
        return rssiThreshhold;
    }

    public int getProbabilityPercentage() {
        return probabilityPercentage;
    }

    @Override
    public String toJSON() {
        return null;
    }

    @Override
    public String toXML() {
        return null;
    }
}
