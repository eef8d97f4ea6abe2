/*
 * Pairs one detection approach with a map of string keys to confidence values and a local time
 * string; the map and the time can be replaced after construction, while the approach stays as
 * set. Unlike the list holders in this package, it stores and returns the map reference itself, so
 * changes the caller makes to that map show through here.
 */
package com.bosch.pai.bearing.datamodel.apimodels.output.body;

import com.bosch.pai.bearing.datamodel.apimodels.configuration.BearingConfiguration;

import java.util.Map;

/**
 * DetectionDataForApproach class provides at api level for wireless approaches.
 *
 */
public class DetectionDataForApproach
{
    private BearingConfiguration.Approach approach;

    private Map<String, Double> cellConfidence;

    private String localTime;

    public DetectionDataForApproach(final BearingConfiguration.Approach approach,
            final Map<String, Double> cellConfidence,
            final String localTime)
    {
        this.approach = approach;
        this.cellConfidence = cellConfidence;
        this.localTime = localTime;
    }

    /**
     * Get approach.
     * @return BearingConfiguration.Approach
     */
    public BearingConfiguration.Approach getApproach()
    {
        return approach;
    }

    /**
     * get cellConfidence.
     * @return Map<String, Double>
     */
    public Map<String, Double> getCellConfidence()
    {
        return cellConfidence;
    }

    public void setCellConfidence(final Map<String, Double> cellConfidence)
    {
        this.cellConfidence = cellConfidence;
    }

    /**
     * set local time.
     * @param localTime Local time
     */
    public void setLocalTime(final String localTime)
    {
        this.localTime = localTime;
    }

    /**
     * get local time.
     * @return time
     */
    public String getLocalTime()
    {
        return localTime;
    }

    @Override
    public String toString()
    {
        // Builds a three-line text with approach, cellConfidence and localTime each on its own
        // line, using the map's own toString for the confidences.
        return "[DetectionDataForApproach:: approach : " + approach + "\ncellConfidence : " + cellConfidence
                + "\nlocalTime : "
                + localTime + "]";
    }
}
