/*
 * Holds a location name with its list of snapshot items; the name is fixed at construction, while
 * the list can only be replaced as a whole through the setter.
 */
package com.bosch.pai.bearing.datamodel.apimodels.bearingdata;

import com.bosch.pai.bearing.datamodel.bearingdatamodels.SnapshotItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocationMetaData
{
    private final String locationName;

    /**
     * Starts empty, so the getter works before any setter call.
     */
    private List<SnapshotItem> snapshotItemList = new ArrayList<>();

    public LocationMetaData(final String name)
    {
        locationName = name;
    }

    public List<SnapshotItem> getSnapshotItemList()
    {
        return Collections.unmodifiableList(snapshotItemList);
    }

    public void setSnapshotItemList(final List<SnapshotItem> snapshotItemList)
    {
        // Copies the input so later caller changes don't reach this object; null becomes an empty
        // list.
        this.snapshotItemList = (snapshotItemList != null) ? new ArrayList<>(snapshotItemList) : new ArrayList<>();
    }

    public String getName()
    {
        return locationName;
    }
}
