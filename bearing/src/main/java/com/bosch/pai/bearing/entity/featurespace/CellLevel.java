package com.bosch.pai.bearing.entity.featurespace;

import com.google.gson.annotations.SerializedName;

/**
 * Level of a cell in the site tree (0 the site, 1 a cluster or sub site, 2 a sub site of a
 * cluster) and the name of that level.
 */
public class CellLevel {

    @SerializedName("level")
    private int level;

    @SerializedName("name")
    private String name;

    /**
     * Needed so a stored cell can be read back.
     */
    public CellLevel() {
    }

    public CellLevel(int level, String name) {
        this.level = level;
        this.name = name;
    }
}
