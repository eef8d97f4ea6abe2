package com.bosch.pai.bearing.entity.featurespace;

import com.bosch.pai.bearing.entity.api.Entity;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Representation of a floor that incorporates the associated cells as a list of integers
 * that in turn give access to all locations and associated fingerprints
 * <p/>
 * <p/>
 * Realizes the {@code Entity} interface to facilitate conversion to different representations
 */
@XmlRootElement
public class Floor implements Entity {

    /**
     * Building.floorIDs holds values of this id.
     */
    @SerializedName("floorID")
    private Integer floorID;
    /**
     * Holds cell ids that match Cell.cellID, not Cell objects.
     */
    @SerializedName("cellIDs")
    private List<Integer> cellIDs = new ArrayList<>();

    /**
     * JAXB needs this no-argument constructor.
     */
    public Floor() {
    }

    public Integer getFloorID() {
        return floorID;
    }

    public void setFloorID(Integer floorID) {
        this.floorID = floorID;
    }

    public List<Integer> getCellIDs() {
        return Collections.unmodifiableList(cellIDs);
    }

    /**
     * Copies the argument and turns null into an empty list, so the getter's view never wraps null
     * after this call.
     */
    public void setCellIDs(List<Integer> cellIDs) {
        this.cellIDs = cellIDs == null ? new ArrayList<Integer>() : new ArrayList<>(cellIDs);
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
