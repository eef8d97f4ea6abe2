package com.bosch.pai.bearing.entity.featurespace;

import com.bosch.pai.bearing.entity.api.Entity;
import com.bosch.pai.bearing.enums.FeatureSpaceEnum;
import com.google.gson.annotations.SerializedName;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Representation of the selection of a subset of values to be included when
 * computing deltas as an example. This stems from the observation, that for some
 * reported values might change from measurement to measurement
 * <p/>
 * <p/>
 * Realizes the {@code Entity} interface to facilitate conversion to different representations
 */
@XmlRootElement
public class FeatureSpaceSelection implements Entity {

    /**
     * Fingerprints refer to a selection through their featurespaceSelectionID field.
     */
    @SerializedName("featurespaceSelectionID")
    private Integer featurespaceSelectionID;
    /**
     * Stays null until set, because the constructor leaves both fields unset.
     */
    @SerializedName("featurespaceSelectionType")
    private FeatureSpaceEnum.SelectionType featurespaceSelectionType;

    public FeatureSpaceSelection() {
    }

    public Integer getFeaturespaceSelectionID() {
        return featurespaceSelectionID;
    }

    public void setFeaturespaceSelectionID(Integer featurespaceSelectionID) {
        this.featurespaceSelectionID = featurespaceSelectionID;
    }

    public FeatureSpaceEnum.SelectionType getFeaturespaceSelectionType() {
        return featurespaceSelectionType;
    }

    public void setFeaturespaceSelectionType(FeatureSpaceEnum.SelectionType featurespaceSelectionType) {
        this.featurespaceSelectionType = featurespaceSelectionType;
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
