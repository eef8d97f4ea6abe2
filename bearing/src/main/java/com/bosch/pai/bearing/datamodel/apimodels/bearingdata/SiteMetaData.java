/*
 * Collects per-site data: a fixed site name, a floor count, snapshot observations, location
 * entries, and two detection settings kept in a private inner config object. List setters store
 * copies and list getters hand out read-only views, so callers can change contents only by calling
 * a setter again. The RSSI threshold and probability accessors pass straight through to the inner
 * config, which the constructor creates.
 */
package com.bosch.pai.bearing.datamodel.apimodels.bearingdata;

import com.bosch.pai.bearing.datamodel.bearingdatamodels.SnapshotObservation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SiteMetaData
{
    private List<SnapshotObservation> snapshotObservations = new ArrayList<>();

    private final String siteName;

    /**
     * Stays -1 until setNumberOfFloors is called.
     */
    private int numberOfFloors = -1;

    private List<LocationMetaData> locationMetaData = new ArrayList<>();

    private SiteConfig siteConfig;

    public SiteMetaData(final String siteName)
    {
        this.siteName = siteName;
        // Created here so the threshold and probability accessors never meet a null config; it
        // starts at -100 and 0.
        siteConfig = new SiteConfig();
    }

    public int getNumberOfFloors()
    {
        return numberOfFloors;
    }

    public void setNumberOfFloors(int numberOfFloors)
    {
        this.numberOfFloors = numberOfFloors;
    }

    public List<SnapshotObservation> getSnapshotObservations()
    {
        // The view wraps the current list, so after a later setSnapshotObservations call, a view
        // obtained earlier still shows the old list.
        return Collections.unmodifiableList(snapshotObservations);
    }

    public String getSiteName()
    {
        return siteName;
    }

    public void setSnapshotObservations(final List<SnapshotObservation> snapshotObservations)
    {
        this.snapshotObservations = (snapshotObservations != null) ? new ArrayList<>(
                snapshotObservations) : new ArrayList<>();
    }

    public void setLocationMetaData(List<LocationMetaData> locationMetaData)
    {
        this.locationMetaData = (locationMetaData != null) ? new ArrayList<>(locationMetaData) : new ArrayList<>();
    }

    public List<LocationMetaData> getLocationMetaData()
    {
        return Collections.unmodifiableList(locationMetaData);
    }

    public void setRssiThreshHold(final int rssiThreshHold)
    {
        siteConfig.setRssiThreshhold(rssiThreshHold);
    }

    public int getRssiThreshHold()
    {
        return siteConfig.getRssiThreshhold();
    }

    public void setProbabilityPercentage(final int probabilityPercentage)
    {
        siteConfig.setProbabilityPercentage(probabilityPercentage);
    }

    public int getProbabilityPercentage()
    {
        return siteConfig.getProbabilityPercentage();
    }

    /**
     * Non-static inner class, so each instance belongs to one SiteMetaData; its start values match
     * the Snapshot defaults.
     */
    private class SiteConfig
    {
        private int rssiThreshhold = -100;
        private int probabilityPercentage = 0;

        protected void setProbabilityPercentage(final int probabilityPercentage)
        {
            this.probabilityPercentage = probabilityPercentage;
        }

        protected void setRssiThreshhold(final int rssiThreshhold)
        {
            this.rssiThreshhold = rssiThreshhold;
        }

        protected int getProbabilityPercentage()
        {
            return probabilityPercentage;
        }

        protected int getRssiThreshhold()
        {
            return rssiThreshhold;
        }
    }
}
