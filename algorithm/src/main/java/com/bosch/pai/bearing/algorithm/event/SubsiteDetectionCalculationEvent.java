package com.bosch.pai.bearing.algorithm.event;

import com.bosch.pai.bearing.datamodel.apimodels.configuration.BearingConfiguration;
import com.bosch.pai.bearing.datamodel.bearingdatamodels.SnapshotObservation;
import com.bosch.pai.bearing.enums.EventType;
import com.bosch.pai.bearing.event.EventSender;

import java.util.List;
import java.util.Map;

/**
 * The SubsiteDetectionCalculationEvent is a {@link DetectionCalculationEvent} that also carries
 * the probabilities of the subsites.
 */
public class SubsiteDetectionCalculationEvent extends DetectionCalculationEvent {
    /**
     * The {@code Map} of probabilities of subsite id and corresponding probability.
     */
    private Map<String,Double> locationToProbabilityMap;

    /**
     * Creates a new SubsiteDetectionCalculationEvent with the given data.
     *
     * @param requestID                    The ID of the request that these observed snapshots came from.
     * @param eventType                    The type of the event.
     * @param sender                       The sender of this event.
     * @param site                         The site name.
     * @param destinationAlgorithm         The algorithm this event is sent to.
     * @param snapshotObservationList      The observed {@code SnapshotObservation} list to be calculated.
     * @param sensorType                   The {@code BearingConfiguration.SensorType} list to be calculated.
     * @param locationToProbabilityMap     The {@code Map} of probabilities of subsite id and corresponding probability.
     *
     */
    public SubsiteDetectionCalculationEvent(final String requestID,
                                            final EventType eventType,
                                            final EventSender sender,
                                            final String site,
                                            final String destinationAlgorithm,
                                            final List<SnapshotObservation> snapshotObservationList,
                                            final List<BearingConfiguration.SensorType> sensorType,
                                            final Map<String,Double> locationToProbabilityMap) {
        // The lists go through the superclass, which copies them and turns null into an empty
        // list.
        super(requestID, eventType, sender, site,destinationAlgorithm, snapshotObservationList, sensorType );
        // This map, by contrast, is kept as given: it may be null, and later changes by the caller
        // show through the getter.
        this.locationToProbabilityMap = locationToProbabilityMap;
    }
    /**
     * Returned as stored, not wrapped read-only, so any holder of the event can change the
     * probabilities other readers see.
     */
    public Map<String, Double> getLocationToProbabilityMap() {
        return locationToProbabilityMap;
    }
}
