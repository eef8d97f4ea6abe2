/*
 * Handles THRESH_DATA_ENTRY events by adding or retraining one location's threshold data on a
 * shared thread pool. process reads the event's site, location, items and request id on the
 * caller's thread. The queued task then builds a ThreshTrainerUtil for that event and calls
 * retrainLocation or addLocation with ST_BLE as the sensor type.
 */
package com.bosch.pai.bearing.algorithm.Thresholding.training;

import com.bosch.pai.bearing.algorithm.Algorithm;
import com.bosch.pai.bearing.algorithm.AlgorithmLifeCycleHandler;
import com.bosch.pai.bearing.algorithm.event.ThreshDataEntryAlgoEvent;
import com.bosch.pai.bearing.datamodel.apimodels.configuration.BearingConfiguration;
import com.bosch.pai.bearing.datamodel.bearingdatamodels.SnapshotItem;
import com.bosch.pai.bearing.enums.EventType;
import com.bosch.pai.bearing.event.Event;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThresholdDataEntry implements Algorithm {

    /**
     * Static, so all instances share one pool sized to the processor count; training requests
     * beyond that many wait in its queue.
     */
    private static ExecutorService executorForTraining = Executors.newFixedThreadPool(Runtime.getRuntime()
            .availableProcessors());

    /**
     * Registers this class name for the single event type THRESH_DATA_ENTRY with
     * AlgorithmLifeCycleHandler.
     */
    public ThresholdDataEntry() {

        final EventType[] eventType = new EventType[1];
        eventType[0] = EventType.THRESH_DATA_ENTRY;
        AlgorithmLifeCycleHandler.registerForEventType(eventType, ThresholdDataEntry.class.getName());
    }


    @Override
    public void process(Event event) {
        // Null events and other event types are dropped with no reply.
        if (event != null && event instanceof ThreshDataEntryAlgoEvent) {

            final ThreshDataEntryAlgoEvent threshDataEntryAlgoEvent = (ThreshDataEntryAlgoEvent) event;

            final String siteName = threshDataEntryAlgoEvent.getSiteName();
            final String locationName = threshDataEntryAlgoEvent.getLocationName();
            final List<SnapshotItem> snapshotItems = threshDataEntryAlgoEvent.getSnapshotItems();
            final String requestID = threshDataEntryAlgoEvent.getRequestID();

            Thread threshAlgoThread = new Thread((new Runnable() {

                @Override
                public void run() {
                    // Each task keeps its own helper, so it replies to its own event's sender.
                    final ThreshTrainerUtil threshTrainerUtil = new ThreshTrainerUtil(threshDataEntryAlgoEvent);

                    // The event's retrain flag chooses updating existing storage over creating new
                    // storage; both paths reply through the event's sender.
                    if (threshDataEntryAlgoEvent.isRetrain()) {
                        threshTrainerUtil.retrainLocation(
                                event.getCompanyId(),
                                requestID,
                                BearingConfiguration.SensorType.ST_BLE,
                                siteName,
                                locationName,
                                snapshotItems);
                    } else {
                        threshTrainerUtil.addLocation(event.getCompanyId(), requestID,
                                BearingConfiguration.SensorType.ST_BLE, siteName, locationName, snapshotItems);
                    }
                }
            }));

            executorForTraining.submit(threshAlgoThread);
        }
    }
}
