/*
 * Location record extending Site, carrying ids, a name, a sensor id, schema and data versions, a
 * data file name and a list of mac addresses. Gson reads and writes the annotated fields under the
 * given keys, and JAXB can treat it as an XML root element. Equality and hashing rest on
 * locationId alone, so two objects with different names but the same id are treated as the same
 * location.
 */
package com.bosch.pai.bearing.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class Location extends Site {

    @SerializedName("locationId")
    private Long locationId;

    @SerializedName("locationName")
    private String locationName;
    @SerializedName("sensorId")
    private Long sensorId;

    @SerializedName("locationSchemaVersion")
    private String locationSchemaVersion;   // location schema version explained by this string
    @SerializedName("locationDataVersion")
    private String locationDataVersion;     // location data version explained by this string

    @SerializedName("locationDataFileName")
    private String locationDataFileName;

    @SerializedName("documentAvailable")
    private Boolean documentAvailable;

    private Long subSiteId;
    private Boolean appendStatus;
    /**
     * Starts empty, and the setter replaces null with a new empty list, so the accessors here
     * never store null.
     */
    private List<String> listOfMacAddress = new ArrayList<>();

    public Long getLocationId() {
        return locationId;
    }

    public void setLocationId(Long locationId) {
        this.locationId = locationId;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public Long geSensorId(){
        return sensorId;
    }

    public void setSensorId(Long sensorId){
        this.sensorId = sensorId;
    }

    public String getLocationSchemaVersion() {
        return locationSchemaVersion;
    }

    public void setLocationSchemaVersion(String locationSchemaVersion) {
        this.locationSchemaVersion = locationSchemaVersion;
    }

    public String getLocationDataVersion() {
        return locationDataVersion;
    }

    public void setLocationDataVersion(String locationDataVersion) {
        this.locationDataVersion = locationDataVersion;
    }

    public String getLocationDataFileName() {
        return locationDataFileName;
    }

    public void setLocationDataFileName(String locationDataFileName) {
        this.locationDataFileName = locationDataFileName;
    }

    public Boolean getDocumentAvailable() {
        return documentAvailable;
    }

    public void setDocumentAvailable(Boolean documentAvailable) {
        this.documentAvailable = documentAvailable;
    }

    public Long getSubSiteId() {
        return subSiteId;
    }

    public void setSubSiteId(Long subSiteId) {
        this.subSiteId = subSiteId;
    }

    /**
     * Returns a read-only view of the current list; adding or removing through it throws
     * UnsupportedOperationException, and after setListOfMacAddress replaces the list, views taken
     * earlier keep showing the old one.
     */
    public List<String> getListOfMacAddress(){
        return Collections.unmodifiableList(listOfMacAddress);
    }

    /**
     * Stores a copy, so later changes to the caller's list do not reach this location.
     */
    public void setListOfMacAddress(List<String> listOfMacAddress) {
        this.listOfMacAddress = listOfMacAddress != null ? new ArrayList<>(listOfMacAddress) :
                new ArrayList<>();
    }

    public Boolean getAppendStatus() {
        return appendStatus;
    }

    public void setAppendStatus(Boolean appendStatus) {
        this.appendStatus = appendStatus;
    }

    /**
     * Returns false for null, for any other runtime class, and whenever either id is null, so
     * names and other fields never decide equality.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == null || obj.getClass() != this.getClass()) {
            return false;
        }
        // Locations are equal only when both have the same non-null id
        if(locationId!=null && ((Location) obj).getLocationId()!=null){
            return locationId.equals(((Location) obj).getLocationId());
        }

        return false;
    }

    /**
     * Hashes only locationId, matching equals; an id of 7 gives 31 * 1 + 7 = 38, and a null id
     * gives 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((locationId == null) ? 0 : locationId.hashCode());
        return result;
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
