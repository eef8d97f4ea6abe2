/*
 * Describes one sensor attached to a sub-site: its id, sensor type, sub-site id, detection level,
 * timestamp in epoch milliseconds, active flag and a list of snapshot items. The snapshot list is
 * never handed out for writing, because the constructor and setter build fresh lists and the
 * getter wraps the list read-only. Identity is narrowed to the pair of sensor type and sub-site
 * id, which equals and hashCode both use. As a result, sets and maps keyed by this type treat two
 * sensors of one type in one sub-site as the same when both values are non-null.
 */
package com.bosch.pai.bearing.entity.ios;

import com.bosch.pai.bearing.datamodel.apimodels.configuration.BearingConfiguration;
import com.bosch.pai.bearing.entity.SnapShotItem;
import com.bosch.pai.bearing.entity.api.Entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class SubSiteSensoriOS implements Entity {
    private Long sensorId;
    private BearingConfiguration.SensorType sensorType;
    private Long subSiteId;
    private BearingConfiguration.DetectionLevel detectionLevel;
    private Long epochMilliSeconds;
    private Boolean isActive;
    private List<SnapShotItem> snapShotItemList;

    /**
     * Starts with an empty list so the getter works before any setter call.
     */
    public SubSiteSensoriOS() {
        snapShotItemList = new ArrayList<SnapShotItem>();
    }

    public Long getSensorId() {
        return sensorId;
    }

    public void setSensorId(final Long sensorId) {
        this.sensorId = sensorId;
    }

    public BearingConfiguration.SensorType getSensorType() {
        return sensorType;
    }

    public void setSensorType(final BearingConfiguration.SensorType sensorType) {
        this.sensorType = sensorType;
    }

    public Long getSubSiteId() {
        return subSiteId;
    }

    public void setSubSiteId(final Long subSiteId) {
        this.subSiteId = subSiteId;
    }

    public BearingConfiguration.DetectionLevel getDetectionLevel() {
        return detectionLevel;
    }

    public void setDetectionLevel(final BearingConfiguration.DetectionLevel detectionLevel) {
        this.detectionLevel = detectionLevel;
    }

    public Long getEpochMilliSeconds() {
        return epochMilliSeconds;
    }

    public void setEpochMilliSeconds(final Long epochMilliSeconds) {
        this.epochMilliSeconds = epochMilliSeconds;
    }

    public Boolean getActive() {
        return isActive;
    }

    public void setActive(final Boolean active) {
        isActive = active;
    }

    public List<SnapShotItem> getSnapShotItemList() {
        // Calls to add or remove on the returned view throw UnsupportedOperationException; a later
        // setSnapShotItemList swaps in a new list that an older view does not follow.
        return Collections.unmodifiableList(snapShotItemList);
    }

    public void setSnapShotItemList(final List<SnapShotItem> snapShotItemList) {
        // Copies the input so the caller's list stays separate, and turns null into an empty list.
        this.snapShotItemList = snapShotItemList != null ? new ArrayList<SnapShotItem>(snapShotItemList) : new ArrayList<SnapShotItem>();
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == null || obj.getClass() != this.getClass()) {
            return false;
        }
        // Consider two objects are equals if sensor type and sub site id matches.
        if (obj == null || this.sensorType == null || ((SubSiteSensoriOS) obj).getSensorType() == null
                || this.subSiteId == null || ((SubSiteSensoriOS) obj).getSubSiteId() == null) {
            return false;
        }
        return this.sensorType.equals(((SubSiteSensoriOS) obj).getSensorType()) && this.subSiteId.equals(((SubSiteSensoriOS) obj).getSubSiteId());
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // With subSiteId 5 and a null sensorType: 31*1+5 = 36 after this step, then 31*36+0 =
        // 1116.
        result = prime * result + ((subSiteId == null) ? 0 : subSiteId.hashCode());
        result = prime * result + ((sensorType == null) ? 0 : sensorType.hashCode());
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
