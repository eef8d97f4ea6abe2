package com.bosch.pai.bearing.algorithm.event;

import com.bosch.pai.bearing.datamodel.apimodels.configuration.BearingConfiguration;
import com.bosch.pai.bearing.datamodel.bearingdatamodels.SnapshotObservation;
import com.bosch.pai.bearing.enums.EventType;
import com.bosch.pai.bearing.event.Event;
import com.bosch.pai.bearing.event.EventReceiver;
import com.bosch.pai.bearing.event.EventSender;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The DetectionCalculationEvent carries observed snapshots and sensor types to an algorithm for a detection calculation.
 */
public class DetectionCalculationEvent extends Event {

    /**
     * The algorithm this event is sent to.
     */
    private String destinationAlgorithm;
     /**
     * The list of all observated {@code SnapshotObservation}.
     */
    private List<SnapshotObservation> snapshotObservationList;
    /**
     * The list of all observated {@code BearingConfiguration.SensorType}.
     */
    private List<BearingConfiguration.SensorType> sensorTypeList;

    /**
     * Defines if the event is triggered by the server.
     */
    private boolean isSeverTrigger = false;

    /**
     * The receiver for the result of the calculation.
     */
    private EventReceiver receiver;

    /**
     * Creates a new DetectionCalculationEvent with the given data.
     *
     * @param requestID                    The ID of the request that these observed snapshots came from.
     * @param eventType                    The type of the event.
     * @param sender                       The sender of this event.
     * @param site                         The site name.
     * @param destinationAlgorithm         The algorithm this event is sent to.
     * @param snapshotObservationList      The observed {@code SnapshotObservation} list to be calculated.
     * @param sensorType                   The {@code BearingConfiguration.SensorType} list to be calculated.
     */
    public DetectionCalculationEvent( final String requestID,
                                      final EventType eventType,
                                      final EventSender sender,
                                      final String site,
                                      final String destinationAlgorithm,
                                      final List<SnapshotObservation> snapshotObservationList,
                                      final List<BearingConfiguration.SensorType> sensorType) {
        super(requestID, eventType, sender, site);
        this.destinationAlgorithm = destinationAlgorithm;
        // Copies the list so later changes to the caller's list do not reach the event. A null
        // argument becomes an empty list, so the getters never see null. The copy is shallow: the
        // SnapshotObservation objects themselves are shared.
        this.snapshotObservationList = snapshotObservationList != null ? new ArrayList<SnapshotObservation>(snapshotObservationList) : new ArrayList<SnapshotObservation>();
        // Same copy-and-null rule for the sensor types.
        this.sensorTypeList = sensorType != null ? new ArrayList<BearingConfiguration.SensorType>(sensorType) : new ArrayList<>();
    }

    /**
     * return the list of {@code BearingConfiguration.SensorType} associated with this event.
     * @return The list of {@code BearingConfiguration.SensorType} associated with this event.
     */
    public List<BearingConfiguration.SensorType> getSensorType() {
        // Read-only view: add or remove on it throws UnsupportedOperationException, so callers
        // that need to change the list must copy it.
        return Collections.unmodifiableList(sensorTypeList);
    }

    /**
     * return destination algorithm.
     * @return destination algorithm.
     */
    public String getDestinationAlgorithm() {
        return destinationAlgorithm;
    }

    /**
     * The destination can be changed after construction, unlike the two lists, which have no
     * setters.
     */
    public void setDestinationAlgorithm(String destinationAlgorithm) {
        this.destinationAlgorithm = destinationAlgorithm;
    }

    /**
     * return snapshot observations.
     * @return snapshot observations.
     */
    public List<SnapshotObservation> getSnapshotObservationList() {
        // Read-only view over the copy made in the constructor.
        return Collections.unmodifiableList(snapshotObservationList);
    }

    /**
     * return the receiver for the result of the calculation.
     * @return The receiver for the result of the calculation.
     */
    public EventReceiver getReceiver() {
        // Null until setReceiver is called, since the constructor takes no receiver.
        return receiver;
    }

    /**
     * set the receiver for the result of the calculation.
     * @param receiver The receiver for the result of the calculation.
     */
    public void setReceiver(final EventReceiver receiver) {
        this.receiver = receiver;
    }

    /**
     * set whether the event is triggered by the server
     * @param severTrigger true if the event is triggered by the server
     */
    public void setSeverTrigger(final boolean severTrigger) {
        // Stays false unless set here.
        isSeverTrigger = severTrigger;
    }
    /**
     * return true if the event is triggered by the server
     * @return  true if the event is triggered by the server
     */
    public boolean isSeverTrigger() {
        return isSeverTrigger;
    }
}
