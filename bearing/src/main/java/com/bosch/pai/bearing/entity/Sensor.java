/*
 * Sensor record tying a sensor id and type to a site, a detection level, a millisecond timestamp,
 * an active flag and a list of snapshot items. Gson maps each field under its annotated key and
 * JAXB can use it as an XML root. equals and hashCode cover all seven fields in the same order, so
 * any change to a field changes equality and usually the hash.
 */
package com.bosch.pai.bearing.entity;

import com.bosch.pai.bearing.datamodel.apimodels.configuration.BearingConfiguration;
import com.bosch.pai.bearing.entity.api.Entity;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class Sensor implements Entity {

    @SerializedName("sensorId")
    private Long sensorId;

    @SerializedName("sensorType")
    private BearingConfiguration.SensorType sensorType;

    @SerializedName("siteId")
    private Long siteId;

    @SerializedName("detectionLevel")
    private BearingConfiguration.DetectionLevel detectionLevel;

    @SerializedName("epochMilliSeconds")
    private Long epochMilliSeconds;

    @SerializedName("isActive")
    private Boolean isActive;

    /**
     * Initialized empty; the setter swaps null for a new empty list, keeping the list non-null
     * when set through it.
     */
    @SerializedName("snapShotItemList")
    private List<SnapShotItem> snapShotItemList = new ArrayList<>();

    public Long getSensorId() {
        return sensorId;
    }

    public void setSensorId(Long sensorId) {
        this.sensorId = sensorId;
    }

    public BearingConfiguration.SensorType getSensorType() {
        return sensorType;
    }

    public void setSensorType(BearingConfiguration.SensorType sensorType) {
        this.sensorType = sensorType;
    }

    public Long getSiteId() {
        return siteId;
    }


    public void setSiteId(Long siteId) {
        this.siteId = siteId;
    }


    public BearingConfiguration.DetectionLevel getDetectionLevel() {
        return detectionLevel;
    }


    public void setDetectionLevel(BearingConfiguration.DetectionLevel detectionLevel) {
        this.detectionLevel = detectionLevel;
    }

    /**
     * Read-only view of the current list; mutation through it throws
     * UnsupportedOperationException.
     */
    public List<SnapShotItem> getSnapShotItemList(){
        return Collections.unmodifiableList(snapShotItemList);
    }

    /**
     * Copies the given items, so edits to the caller's list after this call do not change the
     * sensor.
     */
    public void setSnapShotItemList(List<SnapShotItem> snapShotItems){
        this.snapShotItemList = snapShotItems==null? new ArrayList<>() :new ArrayList<>(snapShotItems);
    }

    public Long getEpochMilliSeconds(){
        return epochMilliSeconds;
    }

    public void setEpochMilliSeconds(Long epochMilliSeconds){
        this.epochMilliSeconds = epochMilliSeconds;
    }

    /**
     * Returns the boxed flag as stored, which is null on a new instance, so unboxing it directly
     * can throw NullPointerException.
     */
    public Boolean isActive() {
        return isActive;
    }

    public void setActive(Boolean active) {
        isActive = active;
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
     * Enum fields are compared by identity, the others with null-safe equals; the snapshot lists
     * must hold equal items in the same order, since List.equals is order-sensitive.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Sensor sensor = (Sensor) o;

        if (sensorId != null ? !sensorId.equals(sensor.sensorId) : sensor.sensorId != null)
            return false;
        if (sensorType != sensor.sensorType) return false;
        if (siteId != null ? !siteId.equals(sensor.siteId) : sensor.siteId != null) return false;
        if (detectionLevel != sensor.detectionLevel) return false;
        if (epochMilliSeconds != null ?
                !epochMilliSeconds.equals(sensor.epochMilliSeconds) :
                sensor.epochMilliSeconds != null)
            return false;
        if (isActive != null ? !isActive.equals(sensor.isActive) : sensor.isActive != null)
            return false;
        return snapShotItemList != null ?
                snapShotItemList.equals(sensor.snapShotItemList) :
                sensor.snapShotItemList == null;

    }

    /**
     * Mixes each field in with multiplier 31, null as 0; because every field is mutable, changing
     * one after the sensor is put in a HashSet or used as a HashMap key can make it unfindable.
     */
    @Override
    public int hashCode() {
        int result = sensorId != null ? sensorId.hashCode() : 0;
        result = 31 * result + (sensorType != null ? sensorType.hashCode() : 0);
        result = 31 * result + (siteId != null ? siteId.hashCode() : 0);
        result = 31 * result + (detectionLevel != null ? detectionLevel.hashCode() : 0);
        result = 31 * result + (epochMilliSeconds != null ? epochMilliSeconds.hashCode() : 0);
        result = 31 * result + (isActive != null ? isActive.hashCode() : 0);
        result = 31 * result + (snapShotItemList != null ? snapShotItemList.hashCode() : 0);
        return result;
    }
}
