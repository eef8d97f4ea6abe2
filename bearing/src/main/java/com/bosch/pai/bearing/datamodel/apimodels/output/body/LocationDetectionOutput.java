package com.bosch.pai.bearing.datamodel.apimodels.output.body;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * LocationDetectionOutput.
 */
public class LocationDetectionOutput
{
    private List<DetectionDataForApproach> detectionDataForApproach;

    public LocationDetectionOutput(final List<DetectionDataForApproach> detectionDataForApproach)
    {
        // Copies the list, so the caller cannot change it later; null becomes empty.
        this.detectionDataForApproach =
                (detectionDataForApproach != null) ? new ArrayList<>(detectionDataForApproach) : new ArrayList<>();
    }

    /**
     * Get detection data of each approach.
     * @return an unmodifiable list of the detection data per approach.
     */
    public List<DetectionDataForApproach> getDetectionDataForApproach()
    {
        // Only the list is read-only; its elements can still be changed.
        return Collections.unmodifiableList(detectionDataForApproach);
    }
}
