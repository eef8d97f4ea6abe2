package com.bosch.pai.bearing.algorithm.event;

import com.bosch.pai.bearing.algorithm.Thresholding.training.ThreshTrainListener;
import com.bosch.pai.bearing.datamodel.bearingdatamodels.SnapshotItem;
import com.bosch.pai.bearing.enums.EventType;
import com.bosch.pai.bearing.event.Event;
import com.bosch.pai.bearing.event.Sender;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The ThreshDataEntryAlgoEvent carries the snapshot items of a location for training the thresholding algorithm.
 */
public class ThreshDataEntryAlgoEvent extends Event {

    /**
     * The location name related with this object.
     */
    private String locationName;


    /**
     * Snapshot items in order to get a valid measurement.
     */
    private List<SnapshotItem> snapshotItems;


    /**
     * listener to inform API about result of the data entry
     */
    private ThreshTrainListener threshTrainListener;

    /**
     * specifies if this is a re-training or a new training
     */
    private boolean isRetrain;


    /**
     * Only the listener is fixed here. The location name, snapshot items and retrain flag are set
     * afterwards and stay null or false until then.
     */
    public ThreshDataEntryAlgoEvent(String requestID, EventType eventType, Sender sender, ThreshTrainListener threshTrainListener) {
        super(requestID, eventType, sender);
        this.threshTrainListener = threshTrainListener;
    }

    /**
     * Returns the location name of the  event.
     *
     * @return The location name of the details associated with this event.
     */
    public String getLocationName() {
        return locationName;
    }

    /**
     * Returns the threshTrainListener that needs to be informed about data entry result.
     *
     * @return threshTrainListener.
     */
    public ThreshTrainListener getThreshTrainListener() {
        // The listener passed to the constructor; it has no setter, so it cannot be replaced.
        return threshTrainListener;
    }

    /**
     * Set the location name for the location objects associated with this event
     *
     * @param locationName The location name of the object associated with this event
     */
    public void setLocationName(final String locationName) {
        this.locationName = locationName;
    }

    /**
     * Returns the {@code SnapshotItem} list of the details associated with this event.
     *
     * @return The telemetry received from the data entry
     */
    public List<SnapshotItem> getSnapshotItems() {
        // The field is null until setSnapshotItems runs, so call the setter first; after that this
        // view is read-only.
        return Collections.unmodifiableList(snapshotItems);
    }

    /**
     * Set the telemetry received from the data entry.
     *
     * @param snapshotItems The {@code SnapshotItem} list.
     */
    public void setSnapshotItems(final List<SnapshotItem> snapshotItems) {
        // Copies the list so later changes by the caller do not reach the event; null becomes an
        // empty list.
        this.snapshotItems = snapshotItems != null ? new ArrayList<SnapshotItem>(snapshotItems) : new ArrayList<SnapshotItem>();
    }

    /**
     * specifies if this is a re-training or a new training
     *
     * @param retrain true for a re-training
     */
    public void setRetrain(boolean retrain) {
        // When never set, this stays false, meaning a new training.
        isRetrain = retrain;
    }

    /**
     * specifies if this is a re-training or a new training
     *
     * @return true for a re-training
     */
    public boolean isRetrain() {
        return isRetrain;
    }


}
