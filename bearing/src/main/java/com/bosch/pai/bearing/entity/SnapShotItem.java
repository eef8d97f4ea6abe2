package com.bosch.pai.bearing.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Stored form of one reading of a signal source, kept in a Sensor record: its id, measured values
 * and custom text fields.
 */
public class SnapShotItem {

    @SerializedName("sourceId")
    private String sourceId;

    @SerializedName("measuredValues")
    private List<Double> measuredValues = new ArrayList<>();

    @SerializedName("customFields")
    private List<String> customFields = new ArrayList<>();

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public List<Double> getMeasuredValues() {
        return measuredValues;
    }

    public void setMeasuredValues(List<Double> measuredValues) {
        this.measuredValues = measuredValues;
    }

    public List<String> getCustomFields() {
        return customFields;
    }
}
