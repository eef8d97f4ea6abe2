package com.bosch.pai.bearing.entity.featurespace;

import com.bosch.pai.bearing.entity.api.Entity;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Representation of a building that incorporates the floors as a list of integers
 * that in turn give access to all cells and their
 * associated locations and fingerprints
 * <p/>
 * <p/>
 * Realizes the {@code Entity} interface to facilitate conversion to different representations
 */
@XmlRootElement
public class Building implements Entity {

    /**
     * There is no equals or hashCode override, so buildings compare by identity even when their
     * IDs or names match.
     */
    @SerializedName("buildingID")
    private Integer buildingID;
    @SerializedName("buildingName")
    private String buildingName;   // unique building name string
    /**
     * Holds floor ids rather than Floor objects. Order and duplicates are kept as given.
     */
    @SerializedName("floorIDs")
    private List<Integer> floorIDs = new ArrayList<>();

    public Building() {
    }

    public Integer getBuildingID() {
        return buildingID;
    }

    public void setBuildingID(Integer buildingID) {
        this.buildingID = buildingID;
    }

    public String getBuildingName() {
        return buildingName;
    }

    public void setBuildingName(String buildingName) {
        this.buildingName = buildingName;
    }

    /**
     * A read-only view of the current list. After setFloorIDs, views taken earlier still show the
     * old list.
     */
    public List<Integer> getFloorIDs() {
        return Collections.unmodifiableList(floorIDs);
    }

    public void setFloorIDs(List<Integer> floorIDs) {
        // Copies the argument and turns null into an empty list, so the getter never wraps null
        // after this call.
        this.floorIDs = floorIDs == null ? new ArrayList<Integer>() : new ArrayList<>(floorIDs);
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
