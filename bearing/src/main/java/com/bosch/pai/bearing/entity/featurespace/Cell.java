package com.bosch.pai.bearing.entity.featurespace;

import com.bosch.pai.bearing.entity.api.Entity;
import com.bosch.pai.bearing.enums.FeatureSpaceEnum;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Representation of a location that incorporates the associated fingerprints
 * in the form of a list of fingerprints.
 * <p/>
 * <p/>
 * Realizes the {@code Entity} interface to facilitate conversion to different representations
 */
@XmlRootElement
public class Cell implements Entity {

    /**
     * Unique ID of the cell (typically a location or a corridor)
     **/
    @SerializedName("cellID")
    private Integer cellID;  // is also a locationID that is meant to be a unique key

    /**
     * Type of the cell that can be an exact location or forms just a corridor between two
     * locations
     **/
    @SerializedName("cellType")
    private FeatureSpaceEnum.CellType cellType;

    /**
     * Name of the cell
     **/
    @SerializedName("cellName")
    private String cellName;    // mandatory unique cell name string

    /**
     * Initially, just a simple alias to the cell name is used
     **/
    @SerializedName("cellNameAlias")
    private String cellNameAlias;

    /**
     * Think of the cell level as an equivalence class for cells being valid on all
     * features spaces associated with the cell and cell level information. So for
     * instance, for a cell {@code A} with cell level {@code AFS}:
     * <p/>
     * A is directly referenced by all feature spaces associated with AFS and all cells
     * associated with AFS will be included when prediction cells for A.
     **/
    @SerializedName("cellLevel")
    private CellLevel cellLevel;

    /**
     * Reference to the cell classifier
     **/
    @SerializedName("classifierID")
    private Integer classifierID;

    /**
     * The list of associated fingerprints
     **/
    @SerializedName("fingerprintIDs")
    private List<Integer> fingerprintIDs = new ArrayList<>();


    /**
     * Copied on set and exposed read-only like fingerprintIDs. A null argument becomes an empty
     * list.
     */
    @SerializedName("containsCell")
    private List<Integer> containsCell = new ArrayList<>();

    /**
     * JAXB needs this constructor. With no equals override, cells compare by identity, and nothing
     * here checks that cellID or cellName are unique.
     */
    public Cell() {
    }

    public Integer getCellID() {
        return cellID;
    }

    public void setCellID(Integer cellID) {
        this.cellID = cellID;
    }

    public FeatureSpaceEnum.CellType getCellType() {
        return cellType;
    }

    public void setCellType(FeatureSpaceEnum.CellType cellType) {
        this.cellType = cellType;
    }

    public String getCellName() {
        return cellName;
    }

    public void setCellName(String cellName) {
        this.cellName = cellName;
    }

    public void setCellNameAlias(final String alias){
        this.cellNameAlias = alias;
    }

    public String getCellNameAlias() {
        return cellNameAlias;
    }

    public CellLevel getCellLevel() {
        return cellLevel;
    }

    /**
     * Stored by reference, so a CellLevel shared between cells is not copied.
     */
    public void setCellLevel(CellLevel cellLevel) {
        this.cellLevel = cellLevel;
    }

    public Integer getClassifierID() {
        return classifierID;
    }

    public void setClassifierID(Integer classifierID) {
        this.classifierID = classifierID;
    }

    /**
     * A read-only view of the current list. The setter swaps in a new list instead of changing
     * this one.
     */
    public List<Integer> getFingerprintIDs() {
        return Collections.unmodifiableList(fingerprintIDs);
    }

    /**
     * Stores a copy and turns null into an empty list. Order and duplicates are kept as given.
     */
    public void setFingerprintIDs(List<Integer> fingerprintIDs) {
        this.fingerprintIDs = fingerprintIDs == null ? new ArrayList<Integer>() : new ArrayList<>(fingerprintIDs);
    }

    public List<Integer> getContainsCell() {
        return Collections.unmodifiableList(containsCell);
    }

    public void setContainsCell(List<Integer> containsCell) {
        this.containsCell = containsCell == null ? new ArrayList<Integer>() : new ArrayList<>(containsCell);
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
