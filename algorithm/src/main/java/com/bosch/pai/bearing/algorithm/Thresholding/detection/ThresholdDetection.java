/*
 * Matches a live scan against the site's trained thresholds and replies with the locations it
 * matched. process queues each DetectionCalculationEvent on a static pool. The task reads the
 * site's map of source id to threshold to location names. For each combined snapshot item from a
 * known source, every threshold farther from zero than the item's first reading assigns that
 * reading to the threshold's locations. The map is sorted highest value first and sent as JSON
 * through the event's sender under its request id, with LOCATION_UNKNOWN at 0.0 when nothing
 * matched.
 */
package com.bosch.pai.bearing.algorithm.Thresholding.detection;

import com.bosch.pai.bearing.algorithm.Algorithm;
import com.bosch.pai.bearing.algorithm.AlgorithmLifeCycleHandler;
import com.bosch.pai.bearing.algorithm.event.DetectionCalculationEvent;
import com.bosch.pai.bearing.algorithm.event.ThreshDetectionOutput;
import com.bosch.pai.bearing.datamodel.bearingdatamodels.SnapshotItem;
import com.bosch.pai.bearing.datamodel.bearingdatamodels.SnapshotObservation;
import com.bosch.pai.bearing.enums.EventType;
import com.bosch.pai.bearing.event.Event;
import com.bosch.pai.bearing.event.EventSender;
import com.bosch.pai.bearing.persistence.PersistenceHandler;
import com.bosch.pai.bearing.persistence.datastore.DataStore;
import com.bosch.pai.bearing.util.SnapshotItemManager;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThresholdDetection implements Algorithm {
    private final Logger logger = LoggerFactory.getLogger(ThresholdDetection.class);
    /**
     * Shared by every instance and sized to the processor count when the class loads; detection
     * requests beyond that many wait in the pool's queue.
     */
    private static ExecutorService executorForTraining = Executors.newFixedThreadPool(Runtime.getRuntime()
            .availableProcessors());


    /**
     * Each construction registers this class name under the single event type THRESH_DETECTION
     * with AlgorithmLifeCycleHandler.
     */
    public ThresholdDetection() {

        final EventType[] eventType = new EventType[1];
        eventType[0] = EventType.THRESH_DETECTION;
        AlgorithmLifeCycleHandler.registerForEventType(eventType, ThresholdDetection.class.getName());
    }

    /**
     * Returns at once. Null events and any type other than DetectionCalculationEvent are ignored
     * with no reply, and matching runs later on a pool thread.
     */
    @Override
    public void process(Event event) {
        if (event != null && event instanceof DetectionCalculationEvent) {

            final DetectionCalculationEvent threshCalculationEvent = (DetectionCalculationEvent) event;

            Thread threshAlgoThread = new Thread((new Runnable() {

                @Override
                public void run() {

                    matchWithSnapshotForThresh(threshCalculationEvent);
                }
            }));

            // execute, unlike submit, lets a failure reach the thread's handler, which logs it.
            executorForTraining.execute(threshAlgoThread);
        }
    }

    private void matchWithSnapshotForThresh(DetectionCalculationEvent detectionCalculationEvent) {

        logger.debug("******Start Location Thresh detection******");
        // A new file-backed handler is made per request, and the company id must be set before the
        // read so the site's threshold map is looked up for that company.
        PersistenceHandler persistenceHandler = new PersistenceHandler(DataStore.StoreType.FILE);
        persistenceHandler.setCompanyId(detectionCalculationEvent.getCompanyId());

        String siteName = detectionCalculationEvent.getSiteName();

        final Map<String, Map<Double, List<String>>> threshSourceIdMap =
                persistenceHandler.readThreshSourceIdMap(siteName);

        // Insertion order matters because both later sorts are stable, so locations with equal
        // readings keep the order in which they were first matched.
        final Map<String, Double> locationToCounterMap = new LinkedHashMap<String, Double>();

        if (!threshSourceIdMap.isEmpty()) {

            List<SnapshotObservation> observationToTest = detectionCalculationEvent.getSnapshotObservationList();
            List<SnapshotItem> observedSnapShotItems =
                    new SnapshotItemManager().getCombinedSnapshotItems(observationToTest);


            for (SnapshotItem testSnapshotItem : observedSnapShotItems) {

                String testMacAddressToMatch = testSnapshotItem.getSourceId();

                // Sources the site was never trained on cannot add any location.
                if (!threshSourceIdMap.containsKey(testMacAddressToMatch)) continue;

                double[] measuredValues = testSnapshotItem.getMeasuredValues();
                // Only the first reading of the combined item is compared.
                double testDataMeasuredValue = measuredValues[0];

                Map<Double, List<String>> threshToLocListMap = threshSourceIdMap.get(testMacAddressToMatch);

                for (Map.Entry<Double, List<String>> trainedThreshValue : threshToLocListMap.entrySet()) {

                    // Matches when the trained threshold is farther from zero than the reading.
                    // With threshold -80, reading -65 gives 80 > 65 and matches, reading -90 gives
                    // 80 > 90 and does not, and equal magnitudes never match.
                    if (Math.abs(trainedThreshValue.getKey().doubleValue()) > Math.abs(testDataMeasuredValue)) {


                        updateLocationNameToRSSIMap(locationToCounterMap,
                                threshToLocListMap.get(trainedThreshValue.getKey()), testDataMeasuredValue,
                                trainedThreshValue.getKey().doubleValue());
                    }
                }
            }

            EventSender sender = (EventSender) detectionCalculationEvent.getSender();

            // Reached when the site has threshold data but no source and threshold matched; the
            // placeholder keeps the reply from carrying an empty map.
            if (locationToCounterMap.isEmpty()) {
                locationToCounterMap.put("LOCATION_UNKNOWN", 0.00);
            }
            updateCallbackWithThreshResponse(detectionCalculationEvent.getRequestID(),
                    siteName, locationToCounterMap, sender);
        } else {

            locationToCounterMap.put("LOCATION_UNKNOWN", 0.00);

            EventSender sender = (EventSender) detectionCalculationEvent.getSender();
            updateCallbackWithThreshResponse(detectionCalculationEvent.getRequestID(),
                    siteName, locationToCounterMap, sender);
        }
    }

    /**
     * Writes the test reading for each location and replaces any earlier value, so a location hit
     * by several thresholds or sources ends with the last reading written, not the strongest.
     */
    protected void updateLocationNameToRSSIMap(Map<String, Double> locNameToCounterMap, List<String> locNames,
                                               double testMesuredValue, double trainedMeasuredValue){

        for (String locName : locNames) {
            locNameToCounterMap.put(locName, testMesuredValue);
        }
    }

    /**
     * Returns a new LinkedHashMap ordered by value, highest first; Collections.sort is stable, so
     * ties keep input order. For example {A=-80, B=-65, C=-80} becomes {B=-65, A=-80, C=-80}.
     */
    private Map<String, Double> sortByComparator(Map<String, Double> unSortedMap)
    {
        List<Map.Entry<String, Double>> list = new LinkedList<Map.Entry<String, Double>>(unSortedMap.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<String, Double>>()
        {
            public int compare(Map.Entry<String, Double> o1,
                               Map.Entry<String, Double> o2)
            {
                return (o2.getValue()).compareTo(o1.getValue());
            }
        });


        Map<String, Double> sortedMap = new LinkedHashMap<String, Double>();
        for(Map.Entry<String, Double> entry : list){
            sortedMap.put(entry.getKey(), entry.getValue());
        }
        return sortedMap;
    }


    /**
     * Sorts the result, stamps it with the current local time and replies once through the sender;
     * with no sender the result is only logged and dropped.
     */
    private void updateCallbackWithThreshResponse(String requestID, String siteName, Map<String,
            Double> locNameToRSSIMap, EventSender sender) {

        // Sorting the map based on values - Maximum Value
        Map<String, Double> stringDoubleMap = returnSortedMap(locNameToRSSIMap);

        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();

        // Gives day/month/year with 24-hour time in the default time zone; Locale.US keeps the
        // digits and separators independent of the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
        sdf.setTimeZone(tz);
        String localTime = sdf.format(new Date());
        logger.info("Time: " + localTime);

        if (sender != null) {
            logger.debug("sending Out detected Location ");
            ThreshDetectionOutput threshDetectionOutput = new ThreshDetectionOutput();
            threshDetectionOutput.setSiteName(siteName);
            // With negative signal readings, the location whose reading is closest to zero comes
            // first in the reply.
            threshDetectionOutput.setLocationToProbabilityMap(sortByComparator(stringDoubleMap));
            threshDetectionOutput.setLocalTime(localTime);
            String outputString = new Gson().toJson(threshDetectionOutput);

            sender.reply(requestID, outputString);
        } else {
            logger.error("updateLocationWithProbabilityMap: No listener found.Please register listener " +
                    "for location!");
        }

    }

    /**
     * Same ordering as sortByComparator, built through an ArrayList: highest value first, with
     * ties kept in input order.
     */
    private Map<String, Double> returnSortedMap(Map<String, Double> locNameToCounterMap) {
        Set<Map.Entry<String, Double>> set = locNameToCounterMap.entrySet();
        List<Map.Entry<String, Double>> list = new ArrayList<Map.Entry<String, Double>>(set);
        Collections.sort(list, new Comparator<Map.Entry<String, Double>>() {
            @Override
            public int compare(Map.Entry<String, Double> o1, Map.Entry<String, Double> o2) {
                return (o2.getValue()).compareTo(o1.getValue());
            }
        });
        LinkedHashMap<String, Double> sortedMap = new LinkedHashMap<String, Double>();
        for (Map.Entry<String, Double> entry : list) {
            sortedMap.put(entry.getKey(), entry.getValue());
        }
        return sortedMap;
    }
}
