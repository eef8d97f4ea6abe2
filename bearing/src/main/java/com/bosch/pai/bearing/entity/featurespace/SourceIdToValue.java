/*
 * Holds one id number and a map from string keys to arrays of doubles, read and written through
 * plain getters and setters; Gson maps both fields to the names given in @SerializedName, and
 * @XmlRootElement lets JAXB treat the class as a root element.
 */
package com.bosch.pai.bearing.entity.featurespace;

import com.bosch.pai.bearing.entity.api.Entity;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class SourceIdToValue implements Entity {
    /**
     * Source ID of the AP
     */
    @SerializedName("sourceIDToValueID")
    private Integer sourceIDToValueID;

    /**
     * AccessPoint to its values
     */
    @SerializedName("accessPointToValuesMap")
    private Map<String, double[]> accessPointToValuesMap;

    public Integer getSourceIDToValueID() {
        return sourceIDToValueID;
    }

    public void setSourceIDToValueID(Integer sourceIDToValueID) {
        this.sourceIDToValueID = sourceIDToValueID;
    }

    /**
     * Keeps the caller's map itself rather than a copy, so later edits to that map or its arrays
     * show through the getter.
     */
    public void setAccessPointToValuesMap(Map<String, double[]> accessPointToValuesMap) {
        this.accessPointToValuesMap = accessPointToValuesMap;
    }

    public Map<String, double[]> getAccessPointToValuesMap() {
        return accessPointToValuesMap;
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
