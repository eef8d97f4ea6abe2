/*
 * Works out which trained location within a subsite a device is at, from one scan of wifi, BLE,
 * magnetometer and IMU readings, using stored SVM threshold models. process hands each subsite
 * detection event to a fixed thread pool. The worker does the following: it sorts the event's
 * observations into per-sensor fields, loads the stored classifier and the subsite's trained
 * items, and builds a feature vector whose slots follow those items. It stops with an error reply
 * when nothing matches or the matches look unknown. Otherwise it runs SVM prediction, rolling
 * weights and multinomial probabilities. The top location's numeric index and percentage then pass
 * through a track filter shared by every instance. The final location-to-percentage map goes out
 * as JSON to the event's receiver or sender. The sensor lists, the unknown counter, the
 * name-to-index map and the file logger are instance fields that every request overwrites or
 * extends.
 */
package com.bosch.pai.bearing.algorithm.SupportVectorMachine.classification;

import com.bosch.pai.bearing.algorithm.Algorithm;
import com.bosch.pai.bearing.algorithm.AlgorithmLifeCycleHandler;
import com.bosch.pai.bearing.algorithm.SupportVectorMachine.classification.svmnative.DecisionArray;
import com.bosch.pai.bearing.algorithm.SupportVectorMachine.classification.svmnative.SVMObservation;
import com.bosch.pai.bearing.algorithm.SupportVectorMachine.classification.svmnative.SVMThresh;
import com.bosch.pai.bearing.algorithm.Util;
import com.bosch.pai.bearing.algorithm.event.AlgorithmOutput;
import com.bosch.pai.bearing.algorithm.event.DetectionCalculationEvent;
import com.bosch.pai.bearing.algorithm.event.SubsiteDetectionCalculationEvent;
import com.bosch.pai.bearing.algorithm.filter.geo.GeoTrackFilter;
import com.bosch.pai.bearing.config.ConfigurationSettings;
import com.bosch.pai.bearing.datamodel.apimodels.configuration.BearingConfiguration;
import com.bosch.pai.bearing.datamodel.bearingdatamodels.Snapshot;
import com.bosch.pai.bearing.datamodel.bearingdatamodels.SnapshotItem;
import com.bosch.pai.bearing.datamodel.bearingdatamodels.SnapshotObservation;
import com.bosch.pai.bearing.datamodel.bearingdatamodels.SvmClassifierData;
import com.bosch.pai.bearing.enums.EventType;
import com.bosch.pai.bearing.enums.Property;
import com.bosch.pai.bearing.event.Event;
import com.bosch.pai.bearing.event.EventReceiver;
import com.bosch.pai.bearing.event.EventSender;
import com.bosch.pai.bearing.persistence.PersistenceHandler;
import com.bosch.pai.bearing.persistence.datastore.DataStore;
import com.bosch.pai.bearing.util.SnapshotItemManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/***
 * <p>
 * SubsiteSVMClassifier is to process the SVM model using the scanned data as input.
 * Based on the data obtained an input to the SVMNative helper utility is
 * constructed and passed to the utility to process.
 */
public class SubsiteSVMClassifier implements Algorithm {

    /**
     * Console and debug logger. Per-request messages also go to fileLogger, which is recreated on
     * each call to process.
     */
    private final Logger slfLogger = LoggerFactory.getLogger(SubsiteSVMClassifier.class);

    /**
     * Thread pool on which the detection requests are processed, off the caller's thread.
     */
    private static ExecutorService executorForTraining =
            Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());

    /**
     * Item lists of the current event, one per sensor. detectSubsite sets them, getSnapshotItems
     * reads the wifi, BLE and magnetometer lists, and testWithRSSIList reads the IMU list.
     */
    private List<SnapshotItem> wifiSnapshotItems = null;
    private List<SnapshotItem> bleSnapshotItems = null;
    private List<SnapshotItem> magnetoSnapshotItems = null;
    private List<SnapshotItem> imuSnapshotItems = null;

    /**
     * Counts consecutive requests that isLocationUnknown rejected. A reply is sent only once it
     * reaches 3, and it returns to 0 after any request that passes the check.
     */
    private int unknownDetectionCount = 0;
    /**
     * Maps each location name to the numeric index the track filter uses as its position. Names
     * are only ever added, each with the map's size at that moment, so an index never changes once
     * given.
     */
    private Map<String, Double> locationNameToDouble = new TreeMap<String, Double>();

    /**
     * One filter for all instances and threads, created by initializeKalmanFilter. Its state
     * carries over from one detection to the next.
     */
    private static GeoTrackFilter filter;

    /**
     * Percentage total of a full probability map. It also caps the filtered probability in
     * recreateLocationToProbabilityFromKF.
     */
    private float max_probability = 100;

    /**
     * Equals the -100 fill value given to trained items not seen in the scan.
     * replaceNonVisibleAPsToNil compares against it exactly.
     */
    private float weak_wifi_signal_strength = -100;

    /**
     * Relative log directory, built with the platform's path separator.
     */
    private static final String currentPath = "." + File.separator + "logs" + File.separator;
    private com.bosch.pai.bearing.logger.Logger fileLogger = null;
    /**
     * Copied from each event in process and passed to every fileLogger.log call.
     */
    private Boolean isServerTriggered = false;

    //Site Errors
    public static final String SITE_ERROR = "NO SITE DATA ON DEVICE";
    /**
     * Reply strings sent to the requester when detection stops early.
     */
    public static final String SITE_UNKNOWN = "SITE_UNKNOWN";
    public static final String SENSOR_NOT_ENABLED = "SENSOR_NOT_ENABLED";
    public static final String NO_SIGNALS_FOUND = "NO_SIGNALS_FOUND";
    public static final String NO_LOCATION_OR_SITE_DATA_FOUND = "NO_LOCATION_OR_SITE_DATA_FOUND";
    public static final String SITE_TRAIN_DATA_NOT_FOUND =  "SITE_TRAIN_DATA_NOT_FOUND";

    /***
     * Algorithms are processed after they obtain and receive the event in
     * {@link AlgorithmLifeCycleHandler}. It starts the algorithm life cycle based on the event
     * type that the algorithms are registered for.
     */
    public SubsiteSVMClassifier() {
        // Subscribes this class name to DETECTION_RESP, so the lifecycle handler routes those
        // events to process.
        AlgorithmLifeCycleHandler.registerForEventType(
                new EventType[]{
                        EventType.DETECTION_RESP
                },
                SubsiteSVMClassifier.class.getName());

        // Each new instance calls this, but the filter is built only on the first call.
        initializeKalmanFilter();
    }

    /**
     * Static and synchronized, so instances constructed at the same time still end up with a
     * single filter.
     */
    private static synchronized void initializeKalmanFilter() {
        if (filter != null) return;

        filter = new GeoTrackFilter(1.0);
    }

    /***
     * Process the {@link Event} based on the type. If the event is a
     * detection calculation event, the subsite detection is started.
     *
     * @param event in the system.
     */
    @Override
    public void process(final Event event) {
        /*
         * File logger for this detection request.
         */
        fileLogger = new com.bosch.pai.bearing.logger.Logger(currentPath,"bearing-logs");

        // A null event and events of other types are ignored without any reply.
        if (event != null && event instanceof DetectionCalculationEvent) {

            final SubsiteDetectionCalculationEvent calculationEvent =
                    (SubsiteDetectionCalculationEvent) event;
            // Stored in a field shared by all requests on this instance, and read by each file log
            // call.
            isServerTriggered = calculationEvent.isSeverTrigger();

            //Detect from the SVM Model.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // A fresh TrainedData per request means models, rolling weights and
                    // probabilities are rebuilt from storage for every detection.
                    TrainedData trainedData = new TrainedData();
                    detectSubsite(trainedData, calculationEvent);
                }
            };
            // process returns at once. The result reaches the caller later, through the event's
            // sender or receiver.
            executorForTraining.submit(runnable);
        }
    }

    /**
     * Reads the decision count and the weight map from the global configuration, fills the
     * per-sensor fields from the event, and then runs the full detection on the worker thread.
     */
    private void detectSubsite(TrainedData trainedData, SubsiteDetectionCalculationEvent calculationEvent) {

        ConfigurationSettings conf = ConfigurationSettings.getConfiguration();
        int numberOfDecisions = conf.getNumberOfDecisions();
        Map<Integer, Double> mapOfIntegerToWeight =
                conf.getMapOfIntegerToWeight();

        List<SnapshotObservation> snapshotObservationList =
                calculationEvent.getSnapshotObservationList();

        // The sensor lists are cleared per request, so a sensor missing from this event has none.
        wifiSnapshotItems = bleSnapshotItems = magnetoSnapshotItems = imuSnapshotItems = null;
        // When two observations share a sensor type, the later one replaces the earlier list.
        // Other sensor types are skipped.
        for(SnapshotObservation observation: snapshotObservationList){
            if(observation.getSensorType() == BearingConfiguration.SensorType.ST_WIFI){
                wifiSnapshotItems = observation.getSnapShotItemList();
            }
            else if(observation.getSensorType() == BearingConfiguration.SensorType.ST_BLE){
                bleSnapshotItems = observation.getSnapShotItemList();
            }
            else if(observation.getSensorType() == BearingConfiguration.SensorType.ST_MAGNETO){
                magnetoSnapshotItems = observation.getSnapShotItemList();
            }
            else if(observation.getSensorType() == BearingConfiguration.SensorType.ST_IMU){
                imuSnapshotItems = observation.getSnapShotItemList();
            }
        }

        // The configuration values are fetched once here and passed down, so one request uses a
        // single set of values from start to end.
        prepareRSSIListAndStartDetection(trainedData, calculationEvent,
                numberOfDecisions, mapOfIntegerToWeight);
    }

    /**
     * Builds the feature vector from the scan, aligned with the trained items. It then passes the
     * vector to testWithRSSIList, or replies with an error code and returns. Every early return
     * either sends one reply or only logs when there is no sender.
     */
    private void prepareRSSIListAndStartDetection(TrainedData trainedData, Event event,
                                                  int numberOfDecisions,
                                                  Map<Integer, Double> mapOfIntegerToWeight) {

        // This handler uses the FILE store, while initializeSettingsForSVMTData uses the store
        // type from Util.
        PersistenceHandler persistenceHandler = new PersistenceHandler(DataStore.StoreType.FILE);
        SubsiteDetectionCalculationEvent calculationEvent = (SubsiteDetectionCalculationEvent)event;
        persistenceHandler.setCompanyId(calculationEvent.getCompanyId());
        String siteName = calculationEvent.getSiteName();

        // Only the first key of this map is used, both as the classifier location below and as the
        // subsite name. With an empty map, location stays null.
        Map<String, Double> locationToProbabilityMap = calculationEvent.getLocationToProbabilityMap();

        String location = null;

        // The loop exists only to read the first key, so it breaks after one pass.
        for (Map.Entry<String, Double> locationMapInner : locationToProbabilityMap.entrySet()) {
            location = locationMapInner.getKey();
            break;
        }

        /*
         * Load the SVM settings, including rolling weights and required access points.
         */
        fileLogger.log(new String[]{"********::Initializing the SVM Parameters ********"}, isServerTriggered);
        // When loading fails, the reply has been sent there and detection stops.
        if (!initializeSettingsForSVMTData(trainedData, siteName, location, event)) {
            return;
        }

        /*
         * Access the points that are to be matched, from the subsite snapshot.
         */
        String subSiteName= locationToProbabilityMap.entrySet().iterator().next().getKey();
        // Replaces the site-level items set during initialization with the subsite snapshot's
        // sensors. From here on, feature slots follow the subsite's trained items.
        trainedData.setReqdAccessPoints(persistenceHandler.getSubSiteSnapshot(siteName, subSiteName).getSensors());
        List<SnapshotObservation> reqdAccessPoints =
                trainedData.getReqdAccessPoints();

        EventSender sender = (EventSender) calculationEvent.getSender();
        String requestID = calculationEvent.getRequestID();

        List<BearingConfiguration.SensorType> sensorTypeList = calculationEvent.getSensorType();

        fileLogger.log(new String[]{"********::Location Detection computation START:: ********"}, isServerTriggered);
        slfLogger.debug("********::Location Detection computation START::********");

        /*
         * Get the combined wifi BLE and Magneto Snapshot Items.
         */
        SnapshotItemManager snapshotItemManager = new SnapshotItemManager();
        // The order of this list fixes each feature's index in the vector given to the SVM. Each
        // later lookup by cnt relies on it.
        List<SnapshotItem> snapshotItemsFromExistingData = new ArrayList<>();
        snapshotItemsFromExistingData.addAll(snapshotItemManager.getCombinedWifiBleMagnetoSnapshotItems(reqdAccessPoints));

        // A magnetometer observation among the trained items turns on both the normalization in
        // normalizeIfMagnetometerIsConsidered and the zero-filling before testing.
        boolean areMagnetoMeterReadingsConsidered = false;
        for(SnapshotObservation snapshotObservation: reqdAccessPoints){
            if(BearingConfiguration.SensorType.ST_MAGNETO.equals(snapshotObservation.getSensorType())){
                areMagnetoMeterReadingsConsidered = true;
                break;
            }
        }

        // Every slot starts at -100, so trained items the scan never matches stay at -100 and can
        // be found again later.
        double sensorObservationRSSIList[] = new double[snapshotItemsFromExistingData.size()];
        int i;
        for (i = 0; i < snapshotItemsFromExistingData.size(); i++) {
            sensorObservationRSSIList[i] = -100;
        }

        // Collects only the sensor types the event requested. IMU items never enter this list and
        // are used only as the filter's movement input.
        List<SnapshotItem> snapshotItems = getSnapshotItems(sensorTypeList);
        Iterator<SnapshotItem>  snapshotItemIterator = snapshotItems.iterator();
        // An empty scan ends detection with NO_SIGNALS_FOUND. Without a sender, it is only logged.
        if (!snapshotItemIterator.hasNext()) {
            if (sender != null) {
                fileLogger.log(new String[]{"No signals found, stopping detection !!!"}, isServerTriggered);
                slfLogger.error("No signals found, stopping detection !!!");
                sender.reply(requestID, NO_SIGNALS_FOUND);
            } else {
                slfLogger.error("Register callback to get location detection info.");
                slfLogger.error("No signals found, stopping detection !!!");
                fileLogger.log(new String[]{"Register callback to get location detection info."}, isServerTriggered);
            }
            return;
        }

        // counterWithinSignalRange counts scan items that matched a trained item, and
        // sumOfSignalRSSIs adds up their absolute first values.
        int counterWithinSignalRange = 0, cnt;
        int sumOfSignalRSSIs = 0;
        /*
         * Assign RSSI values from the observed snapshot to the list of sensor observations RSSI
         * required for the test
         */
        while (snapshotItemIterator.hasNext()) {
            // Each scan item fills at most one slot. Because of the break, that is the first
            // trained item whose id contains the scanned id. A later scan item that matches the
            // same slot overwrites it and is counted again.
            SnapshotItem scanDevice = snapshotItemIterator.next();
            for (cnt = 0; cnt < snapshotItemsFromExistingData.size(); cnt++) {
                // This is a substring test, not equality, so a scanned id that is part of a longer
                // trained id also matches.
                if (snapshotItemsFromExistingData.get(cnt).getSourceId().contains(scanDevice.getSourceId())) {
                    // Only the first measured value of a scan item is used as its feature.
                    sensorObservationRSSIList[cnt] = scanDevice.getMeasuredValues()[0];

                    normalizeIfMagnetometerIsConsidered(areMagnetoMeterReadingsConsidered, scanDevice, sensorObservationRSSIList, cnt);

                    /*
                     * Count the matched access points and sum their signal strengths, used to check
                     * whether the location is UNKNOWN.
                     */
                    counterWithinSignalRange++;
                    // This is a compound assignment into an int, so fractions are dropped. For
                    // example, readings of -60.4 and -80 add 60 and 80 to give 140.
                    sumOfSignalRSSIs += Math.abs(scanDevice.getMeasuredValues()[0]);
                    break;
                }
            }
        }

        /*
         * If there is no match between scanned signals available and the ones used for training
         * the Trained model.
         * i.e. None of the APs used for Training the SVM model matches the ones scanned now.
         * stop detection.
         */
        if (counterWithinSignalRange == 0) {
            // With no matched items at all, the reply is SITE_UNKNOWN. Without a sender, it is
            // only logged.
            if (sender != null) {
                fileLogger.log(new String[]{"UNKNOWN_LOCATION, stopping detection!!!"}, isServerTriggered);
                slfLogger.error("UNKNOWN_LOCATION, stopping detection!!!");
                sender.reply(requestID, SITE_UNKNOWN);
            } else {
                fileLogger.log(new String[]{"Register callback to get location detection info."}, isServerTriggered);
                slfLogger.error("Register callback to get location detection info.");
                slfLogger.error("UNKNOWN_LOCATION, stopping detection!!!");
            }
            return;
        }

        // The check needs counterWithinSignalRange above zero, which the early return above
        // ensures, because it divides by it.
        if (isLocationUnknown(counterWithinSignalRange, snapshotItemsFromExistingData.size(),
                sumOfSignalRSSIs)) {

            // The first two consecutive unknown results return with no reply. The third one, and
            // every one after it, sends the UNKNOWN_LOCATION message.
            unknownDetectionCount++;
            if (unknownDetectionCount >= 3) {
                if (sender != null) {
                    fileLogger.log(new String[]{"UNKNOWN_LOCATION, stopping detection!!!"}, isServerTriggered);
                    slfLogger.error("UNKNOWN_LOCATION, stopping detection!!!");
                    sender.reply(requestID, "UNKNOWN_LOCATION, stopping detection!!!");
                } else {
                    fileLogger.log(new String[]{"Register callback to get location detection info."}, isServerTriggered);
                    slfLogger.error("Register callback to get location detection info.");
                    slfLogger.error("UNKNOWN_LOCATION, stopping detection!!!");
                }
            }
            return;
        }
        // A request that passes the check clears the streak, so the three-in-a-row count starts
        // over.
        unknownDetectionCount = 0;

        /*
         * Replace APs which are not visible in the scan space, with 0.
         */
        if(areMagnetoMeterReadingsConsidered) {
            // Slots still at -100 become 0, so an unseen item reads as the bottom of the
            // normalized range. Without magnetometer training, unseen slots keep -100.
            replaceNonVisibleAPsToNil(sensorObservationRSSIList);
        }

        /*
         * Detection of the location based on the RSSI reported.
         */
        testWithRSSIList(trainedData, requestID, siteName, sender,
                sensorObservationRSSIList, numberOfDecisions,
                mapOfIntegerToWeight, calculationEvent);
    }

    /**
     * Scales a matched reading only when magnetometer data is trained. Magnetometer axes X, Y and
     * Z map by (v + 100) / 200, and any other source maps by (v + 100) / 100. For example, an RSSI
     * of -60 becomes 0.4 and an axis value of 20 becomes 0.6. Without magnetometer training, raw
     * values stay as they are.
     */
    private void normalizeIfMagnetometerIsConsidered(boolean areMagnetoMeterReadingsConsidered,
                                                     SnapshotItem scanDevice,
                                                     double[] sensorObservationRSSIList, int cnt) {
        final int RSSI_OFFSET = 100;

        if(areMagnetoMeterReadingsConsidered){
            if("X".equalsIgnoreCase(scanDevice.getSourceId())
                    || "Y".equalsIgnoreCase(scanDevice.getSourceId())
                    || "Z".equalsIgnoreCase(scanDevice.getSourceId())){
                sensorObservationRSSIList[cnt] = (sensorObservationRSSIList[cnt] - (-RSSI_OFFSET))/(RSSI_OFFSET*2);
            }
            else{
                sensorObservationRSSIList[cnt] = (sensorObservationRSSIList[cnt] - (-RSSI_OFFSET))/(RSSI_OFFSET);
            }
        }
    }

    /**
     * Runs SVM prediction, updates the rolling weights and turns them into per-class
     * probabilities. The weights live in trainedData, which is created fresh for each request.
     */
    private void testWithRSSIList(TrainedData trainedData,
                                  String requestID,
                                  String siteName, EventSender sender,
                                  double[] wifiRSSIList,
                                  int numberOfDecisions,
                                  Map<Integer, Double> mapOfIntegerToWeight,
                                  SubsiteDetectionCalculationEvent calculationEvent) {
        SVMObservation observations;

        // Check if the SVMThreshModels are available to process the test.
        if(trainedData.getSvmThreshModels() == null) {
            // Returns without sending any reply when the models were never set.
            return;
        }

        // Stays 0.0 when the event has no IMU items, so the filter and weight update then see no
        // movement.
        double currentIMUReading = 0.0;

        // The loop ends on the last IMU item, so only that item's first value is used.
        if(imuSnapshotItems != null && !imuSnapshotItems.isEmpty()) {
            for (SnapshotItem snapshotItem : imuSnapshotItems) {
                currentIMUReading = snapshotItem.getMeasuredValues()[0];
            }
        }

        // Observation prediction requiring the wifiRSSIList, svmThreshModels and the required
        // number of Decision rules array.
        observations = trainedData.getTestsvm().observationPredictSVMThresh(
                trainedData.getSvmThreshModels(), wifiRSSIList,
                numberOfDecisions);

        // Update the rolling weight based on the new observations.
        trainedData.setRollingWeights(trainedData.getTestsvm().updateRollingWeights(
                observations, trainedData.getRollingWeights(),
                numberOfDecisions, currentIMUReading, mapOfIntegerToWeight));

        // Probability calculation from the multinomial probability distribution of the SVM test
        double[] probabilityArray = trainedData.getTestsvm()
                .getMultinomialProbabilities(trainedData.getRollingWeights());

        // Logged before filtering; the values below are these probabilities scaled to percentages.
        fileLogger.log(new String[]{"Probability Array:::::: "+probabilityArray}, isServerTriggered);

        /*
         * Smooth the detected location probability with the track filter, taking the
         * user movement into account.
         */
        prepareLocationToProbabilityMap(trainedData, requestID, siteName,
                                        sender, probabilityArray, currentIMUReading,
                                        calculationEvent);
    }

    /**
     * Turns the class probabilities into percentages per location name. It smooths the top
     * location through the shared track filter and spreads the rest over the other locations. It
     * keeps that result only if it sums to exactly max_probability, and otherwise falls back to
     * the raw percentages. It then sends the map, with the site name and local time, as JSON.
     */
    private void prepareLocationToProbabilityMap(TrainedData trainedData,
                                                 String requestID, String siteName,
                                                 EventSender sender, double[] probabilityArray,
                                                 double currentIMUReading,
                                                 SubsiteDetectionCalculationEvent calculationEvent){
        Map<String, Double> locationToProbabilityMap = new HashMap<>();
        double[] probPrev;

        // Index k must line up across probabilityArray, the stored per-class probability and the
        // train-data names, all in the classifier's location order.
        probPrev = new double[trainedData.getNumClasses()];
        for (int k = 0; k < trainedData.getNumClasses(); k++) {
            probPrev[k] = trainedData.getProbCurrentAtLocation(k);
            trainedData.setProbCurrentAtLocation(k, (100 * probabilityArray[k]));

            String location = trainedData.getTrainDataFileNameAtLocation(k);
            Double probability = 100 * probabilityArray[k];

            // If two classes share a name, the later class's percentage replaces the earlier one.
            locationToProbabilityMap.put(location, probability);
        }

        // Holds the raw SVM percentages. They are restored below when the filtered map does not
        // total max_probability.
        Map<String, Double> locationToProbabilityMapBackup = new HashMap<>(locationToProbabilityMap);

        // Unique names, sorted, so new names get indices in alphabetical order.
        List<String> listOfNonRedundantLocations = new ArrayList<>();

        Set<String> setOfLocations = new HashSet<>();
        setOfLocations.addAll(trainedData.getTrainDataFileNames());
        listOfNonRedundantLocations.addAll(setOfLocations);
        Collections.sort(listOfNonRedundantLocations);

        for(String location: listOfNonRedundantLocations){
            // A name new to the map receives the map's size as its value, so A, B and C map to 0,
            // 1 and 2, and a name keeps its value in later requests.
            locationNameToDouble.putIfAbsent(location, (double)locationNameToDouble.size());
        }

        // The TreeMap copy keeps the raw percentages in alphabetical order for
        // recreateLocationToProbabilityFromKF. The working map is then reordered by descending
        // percentage.
        Map<String, Double> locationToProbabiltyTreeMap = new TreeMap<>(locationToProbabilityMap);
        locationToProbabilityMap = sortByComparator(locationToProbabilityMap);

        // After the descending sort, the first key is the location with the highest percentage.
        String firstLocation = (String) locationToProbabilityMap.keySet().toArray()[0];

        // The filter tracks the top location's numeric index with its percentage, using the latest
        // IMU reading; get_lat_long returns the index at 0 and the probability at 1.
        // The filter is shared by all detections, so its update and read are taken together.
        double[] locationAndProb;
        synchronized (filter) {
            filter.update_velocity2d(locationNameToDouble.get(firstLocation),
                                        locationToProbabilityMap.get(firstLocation),
                                        currentIMUReading);
            locationAndProb = filter.get_lat_long();
        }
        fileLogger.log(new String[]{"Corvan::::::::::::::::::: first prepareLocationToProbabilityMap"+locationAndProb}, isServerTriggered);

        // Rounds the filtered index to a location index: a fraction above 0.5 rounds up, and
        // anything else rounds down. For example, 1.7 becomes 2 and 1.5 becomes 1. Both branches
        // then call the same rebuild.
        if(locationAndProb[0]-Math.floor(locationAndProb[0]) > 0.5) {
            double locationAsDouble = Math.ceil(locationAndProb[0]);
            locationToProbabilityMap = recreateLocationToProbabilityFromKF(
                                                                        locationAsDouble,
                                                                        locationAndProb,
                                                                        locationToProbabilityMap,
                                                                        locationToProbabiltyTreeMap);

        } else {
            double locationAsDouble = Math.floor(locationAndProb[0]);
            locationToProbabilityMap = recreateLocationToProbabilityFromKF(
                                                                        locationAsDouble,
                                                                        locationAndProb,
                                                                        locationToProbabilityMap,
                                                                        locationToProbabiltyTreeMap);
        }

        fileLogger.log(new String[]{"Corvan::::::::::::::::::: before locationToProbabilityMap"+locationAndProb}, isServerTriggered);
        // Sorted again, because the rebuild changed the values. The order of this map is the order
        // that gets sent.
        locationToProbabilityMap = sortByComparator(locationToProbabilityMap);

        // Adds up all filtered percentages to test whether they form a full distribution.
        double locationProbability = 0;
        for (Map.Entry<String, Double> probabilityCheck : locationToProbabilityMap.entrySet()) {
            locationProbability += probabilityCheck.getValue();
        }

        fileLogger.log(new String[]{"Corvan::::::::::::::::::: max_probability analyze start locationToProbabilityMap"+locationToProbabilityMap+" backup ::::::::::::: "+locationToProbabilityMapBackup}, isServerTriggered);

        // The condition is false only when the sum is exactly max_probability. For example, with
        // three locations and a filtered 80, the others get 10 each, the sum is 100, and the map
        // is kept. With four locations the sum is 110, and with two it is 90, so in both cases
        // every raw value comes back. Restored keys keep the filtered map's order.
        if(Math.floor(locationProbability) != max_probability || Math.ceil(locationProbability) != max_probability) {
            Map<String, Double> locationToProbabilityMapReanalyze = new HashMap<>(locationToProbabilityMap);
            for (Map.Entry<String, Double> reanalyze : locationToProbabilityMapReanalyze.entrySet()) {
                locationToProbabilityMap.put(reanalyze.getKey(), locationToProbabilityMapBackup.get(reanalyze.getKey()));
            }
        }

        fileLogger.log(new String[]{"Corvan::::::::::::::::::: max_probability analyze end locationToProbabilityMap"+locationToProbabilityMap+" backup ::::::::::::: "+locationToProbabilityMapBackup}, isServerTriggered);

        // Timestamp in the device's default time zone, formatted as day/month/year and 24-hour
        // time.
        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
        sdf.setTimeZone(tz);
        String localTime = sdf.format(new Date());

        /*
         * Check if the call is server triggered or locally Triggered.
         */
        if (calculationEvent.isSeverTrigger()) {

            // A server-triggered request signals SUCCESS to the receiver. A local one replies to
            // the sender, and nothing is sent when there is no sender.
            AlgorithmOutput output = new AlgorithmOutput();
            output.setCurrentSite(siteName);
            output.setLocationToProbabilityMap(locationToProbabilityMap);
            output.setLocalTime(localTime);

            String outputString = new Gson().toJson(output);
            // Success case: Processing was successful results triggered back to the Rest-API.
            EventReceiver senderReceiver = calculationEvent.getReceiver();
            senderReceiver.triggerWait(EventReceiver.Status.SUCCESS, requestID, outputString);
        } else {
            if (sender != null) {

                AlgorithmOutput output = new AlgorithmOutput();
                output.setCurrentSite(siteName);
                output.setLocationToProbabilityMap(locationToProbabilityMap);
                output.setLocalTime(localTime);

                String outputString = new Gson().toJson(output);
                sender.reply(requestID, outputString);
            }
        }
    }

    /**
     * Writes the filtered probability to the location whose index equals locationAsDouble. Every
     * other name gets half of what remains of max_probability, whatever their number. For example,
     * a filtered 70 gives each other location 15. The probability is capped at max_probability
     * inside the caller's array itself. If no name has that index, every entry gets the share for
     * others. The map passed in is changed and returned.
     */
    private Map<String, Double> recreateLocationToProbabilityFromKF(
                                                                    double locationAsDouble,
                                                                    double[] locationAndProb,
                                                                    Map<String, Double> locationToProbabilityMap,
                                                                    Map<String, Double> locationToProbabiltyTreeMap){

        fileLogger.log(new String[]{"Corvan::::::::::::::::::: recreateLocationToProbabilityFromKF start"+locationAndProb+" ::::::: "+locationAsDouble}, isServerTriggered);
        double probabilityForOthers = 0;

        if(locationAndProb[1] < max_probability){
            probabilityForOthers = (max_probability - locationAndProb[1])/2;
        } else {
            locationAndProb[1] = max_probability;
            probabilityForOthers = 0;
        }

        // The inverse map is rebuilt on each call, so names added in this request can be looked
        // up.
        Map<Double, String> doubleToLocationName = rearrangeLocationToProbability(locationNameToDouble);
        fileLogger.log(new String[]{"Corvan:::::::::::::::::::"+doubleToLocationName}, isServerTriggered);

        String locationName = doubleToLocationName.get(locationAsDouble);

        for (Map.Entry<String, Double> locationToProbabiltyTreeMapItem : locationToProbabiltyTreeMap.entrySet()) {
            if(locationToProbabiltyTreeMapItem.getKey().equals(locationName)){
                locationToProbabilityMap.put(locationName, locationAndProb[1]);
            } else {
                locationToProbabilityMap.put(locationToProbabiltyTreeMapItem.getKey(), probabilityForOthers);
            }
        }

        fileLogger.log(new String[]{"Corvan::::::::::::::::::: recreateLocationToProbabilityFromKF end"+locationToProbabilityMap}, isServerTriggered);

        return locationToProbabilityMap;
    }

    /**
     * Swaps keys and values. Indices are unique because each was the map's size when assigned, so
     * no name is lost.
     */
    private Map<Double, String> rearrangeLocationToProbability(Map<String, Double> locationToDouble){

        Map<Double, String> doubleToLocation = new TreeMap<>();

        for(Map.Entry<String, Double> locationToDoubleItems : locationToDouble.entrySet()){
            doubleToLocation.put(locationToDoubleItems.getValue(), locationToDoubleItems.getKey());
        }

        return doubleToLocation;
    }

    /**
     * Lists the FINGERPRINT location names stored for a site, copied into a new list.
     */
    public List<String> getLocationNames(String siteName) {
        final PersistenceHandler persistenceHandler =
                new PersistenceHandler(Util.INSTANCE.getStoreType());
        return new ArrayList<String>(persistenceHandler.getLocationNames(
                siteName, BearingConfiguration.Approach.FINGERPRINT));
    }

    /**
     * Returns a LinkedHashMap ordered by descending value. Collections.sort is stable, so tied
     * values keep the input map's iteration order.
     */
    private Map<String, Double> sortByComparator(Map<String, Double> unSortedMap) {

        // Convert Map to List
        List<Map.Entry<String, Double>> list =
                new LinkedList<>(unSortedMap.entrySet());

        // Sort list with comparator, to compare the Map values in descending order
        Collections.sort(list, new Comparator<Map.Entry<String, Double>>() {
            public int compare(Map.Entry<String, Double> o1,
                               Map.Entry<String, Double> o2) {
                return (o2.getValue()).compareTo(o1.getValue());
            }
        });

        // Convert sorted map back to a Map
        Map<String, Double> sortedMap = new LinkedHashMap<>();
        for (Iterator<Map.Entry<String, Double>> it = list.iterator(); it.hasNext();) {
            Map.Entry<String, Double> entry = it.next();
            sortedMap.put(entry.getKey(), entry.getValue());
        }
        return sortedMap;
    }


    /**
     * Returns true when two things hold together. First, fewer items matched than the configured
     * percentage of trained items. Second, their average absolute reading, found by integer
     * division, is at or above the RSSI threshold. For example, 20 trained items at 30% give a
     * limit of 6.0, and 4 matches summing 340 average 85, which with a threshold of 80 counts as
     * unknown. With no count setting, the limit is 0, so the result is always false.
     */
    private boolean isLocationUnknown(
            int counterWithinSignalRange, int siteSnapshotSize, int sumOfSignalRSSIs) {

        ConfigurationSettings configurationSettings =
                ConfigurationSettings.getConfiguration();

        Object signalCountThreshObj = configurationSettings.getSensorPreferences()
                .getProperty(Property.Sensor.DETECTION_SIGNAL_COUNT_THRESH);
        Object rssiThreshObj = configurationSettings.getSensorPreferences()
                .getProperty(Property.Sensor.DETECTION_SIGNAL_RSSI_THRESH);

        int signalThreshPercentage;
        if (signalCountThreshObj == null) {
            signalThreshPercentage = 0;
        } else {
            // Read through toString and Double, so both 30 and "30.5" are accepted. intValue drops
            // the fraction.
            signalThreshPercentage = Double.valueOf(signalCountThreshObj.toString()).intValue();
        }

        int signalRSSIThresh;
        if (rssiThreshObj == null) {
            // With no RSSI setting, the threshold is 100. A configured negative value such as -80
            // becomes 80 through Math.abs.
            signalRSSIThresh = 100;
        } else {
            signalRSSIThresh = Math.abs(Double.valueOf(rssiThreshObj.toString()).intValue());
        }

        double signalCountThresh = siteSnapshotSize * signalThreshPercentage / 100.0;
        fileLogger.log(new String[]{"counterWithinSignalRange : " + counterWithinSignalRange
                + "signalCountThresh : " + signalCountThresh + "sumOfSignalRSSIs / counterWithinSignalRange : "
                + sumOfSignalRSSIs / counterWithinSignalRange + "signalRSSIThresh"
                + signalRSSIThresh}, isServerTriggered);

        slfLogger.debug("counterWithinSignalRange : " + counterWithinSignalRange
                + "signalCountThresh : " + signalCountThresh + "sumOfSignalRSSIs / counterWithinSignalRange : "
                + sumOfSignalRSSIs / counterWithinSignalRange + "signalRSSIThresh"
                + signalRSSIThresh);

        // The caller has ensured that counterWithinSignalRange is positive, so the division cannot
        // be by zero.
        return counterWithinSignalRange < signalCountThresh
                && sumOfSignalRSSIs / counterWithinSignalRange >= signalRSSIThresh;
    }

    /**
     * Joins the wifi, BLE and magnetometer lists in the order the types are requested. A type
     * listed twice adds its items twice, and types with no list add nothing.
     */
    private List<SnapshotItem> getSnapshotItems(List<BearingConfiguration.SensorType> sensorTypeList){

        List<SnapshotItem> snapshotItems = new LinkedList<>();

        for(BearingConfiguration.SensorType sensorType: sensorTypeList){
            // A requested sensor type whose list is not set adds nothing.
            if(sensorType == BearingConfiguration.SensorType.ST_WIFI && wifiSnapshotItems != null){
                snapshotItems.addAll(wifiSnapshotItems);
            }
            else if(sensorType == BearingConfiguration.SensorType.ST_BLE && bleSnapshotItems != null){
                snapshotItems.addAll(bleSnapshotItems);
            }
            else if(sensorType == BearingConfiguration.SensorType.ST_MAGNETO && magnetoSnapshotItems != null){
                snapshotItems.addAll(magnetoSnapshotItems);
            }
        }

        return snapshotItems;
    }

    /**
     * Sets to 0 every slot still equal to the -100 fill value. The exact equality works because
     * unmatched slots keep the literal that was written there.
     */
    private void replaceNonVisibleAPsToNil(double[] sensorObservationRSSIList) {

        int count = 0;

        for(double d: sensorObservationRSSIList){
            if(d == weak_wifi_signal_strength){
                sensorObservationRSSIList[count] = 0;
            }
            count++;
        }
    }

    /**
     * Loads the stored classifier for the site and location into trainedData. It returns true only
     * when the SVM models parse and the site snapshot has observations. The false outcomes are
     * these: no classifier, which replies first; classifier data absent, which sends the 100%
     * reply; a parse failure, which replies SITE_TRAIN_DATA_NOT_FOUND; and an empty snapshot,
     * which sends no reply.
     */
    private boolean initializeSettingsForSVMTData(TrainedData trainedData, String siteName,
                                                  String location, Event event) {
        final PersistenceHandler persistenceHandler =
                new PersistenceHandler(Util.INSTANCE.getStoreType());
        persistenceHandler.setCompanyId(event.getCompanyId());


        //Initialize the training file names to hold the location data: probabilities can be computed.
        trainedData.initializeTrainDataFileNames();
        // Clears any earlier training state before this request's data is loaded.
        trainedData.clearTrainingData();

        SubsiteDetectionCalculationEvent calculationEvent = (SubsiteDetectionCalculationEvent )event ;
        SvmClassifierData persistentSvmClassifierData = new GsonBuilder().create()
                .fromJson(persistenceHandler.getClassifier(siteName,"2",location),
                        SvmClassifierData.class);
        List<String> locationNamesFromClassifier = persistenceHandler.getLocationNamesFromClassifier(siteName, location);
        // When no classifier is stored and the subsite holds exactly one location, that location
        // is reported at 100 percent without running the SVM; with more locations the training
        // data is reported missing.
        if (persistentSvmClassifierData == null ){
            // A subsite with exactly one location needs no classification, so that location is
            // reported straight away.
            if(locationNamesFromClassifier.size() == 1){
                replyBackWithTheLocationContainedInSubsite(calculationEvent, siteName, locationNamesFromClassifier);
            } else {
                replyTrainDataNotFound(calculationEvent);
            }
        }else {
            // A classifier record that has no classifier data also leads to the 100% reply for the
            // first listed location.
            if(persistentSvmClassifierData.getClassifierData() == null){
               replyBackWithTheLocationContainedInSubsite(calculationEvent,siteName,locationNamesFromClassifier);
            }
        }

        if (persistentSvmClassifierData != null && persistentSvmClassifierData.getClassifierData() != null) {
            String classifierJson = persistentSvmClassifierData.getClassifierData();
            if (classifierJson == null) {
                return false;
            }

            // Models that parse to nothing are reported as missing training data.
            if (!setSVMThreshModelsFromClassifier(trainedData, classifierJson)) {
                replyTrainDataNotFound(calculationEvent);
                return false;
            }

            // The classifier's location order defines the class indices that the probability array
            // later follows.
            List<String> locationList = persistentSvmClassifierData.getLocationNames();
            int numClasses = locationList.size();
            for(String locationName: locationList){
                trainedData.addTrainDataFileName(locationName);
            }

            trainedData.setNumClasses(numClasses);
            // Builds the site access points and resets the probabilities and rolling weights for
            // numClasses.
            return setReqAccessPointsAndRollingWeights(trainedData, siteName, persistenceHandler);
        } else {
            return false;
        }
    }

    /**
     * Only the sender is answered; with no sender, nothing is sent.
     */
    private void replyTrainDataNotFound(SubsiteDetectionCalculationEvent calculationEvent) {
        if (calculationEvent.getSender() != null) {
            ((EventSender) calculationEvent.getSender()).reply(calculationEvent.getRequestID(), SITE_TRAIN_DATA_NOT_FOUND);
        }
    }

    /**
     * Sends the first listed location at 100%, in the same output format and over the same paths
     * as a normal detection result.
     */
    private void replyBackWithTheLocationContainedInSubsite(SubsiteDetectionCalculationEvent calculationEvent,
                                                            String siteName,
                                                            List<String> locationNamesFromClassifier) {
        Map<String,Double> locationToProbabilityMap = new HashMap<>();
        locationToProbabilityMap.put(locationNamesFromClassifier.get(0),100.0);
        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
        sdf.setTimeZone(tz);
        String localTime = sdf.format(new Date());

        /*
         * Check if the call is server triggered or locally Triggered.
         */
        if (calculationEvent.isSeverTrigger()) {

            AlgorithmOutput output = new AlgorithmOutput();
            output.setCurrentSite(siteName);
            output.setLocationToProbabilityMap(locationToProbabilityMap);
            output.setLocalTime(localTime);

            String outputString = new Gson().toJson(output);
            // Success case: Processing was successful results triggered back to the Rest-API.
            EventReceiver senderReceiver = calculationEvent.getReceiver();
            senderReceiver.triggerWait(EventReceiver.Status.SUCCESS, calculationEvent.getRequestID(), outputString);
        } else {
            if (calculationEvent.getSender() != null) {

                AlgorithmOutput output = new AlgorithmOutput();
                output.setCurrentSite(siteName);
                output.setLocationToProbabilityMap(locationToProbabilityMap);
                output.setLocalTime(localTime);

                String outputString = new Gson().toJson(output);
                ((EventSender) calculationEvent.getSender()).reply(calculationEvent.getRequestID(), outputString);
            }
        }
    }

    /**
     * Parses the JSON array into SVMThresh models. A parse error is logged and treated like an
     * empty result, and an empty result returns false without changing trainedData.
     */
    private boolean setSVMThreshModelsFromClassifier(TrainedData trainedData,
                                                     String classifierJson) {

        if (classifierJson == null) {
            return false;
        }
        // Preparing the SVM parameters from the jsonString.
        List<SVMThresh> svms = null;
        try {
            Gson gson = new GsonBuilder().create();
            Type arrayType = new TypeToken<ArrayList<SVMThresh>>() {
            }.getType();
            svms = gson.fromJson(classifierJson, arrayType);
        } catch (JsonParseException e) {
            slfLogger.error("Err parsing json", e);
        }

        if (svms == null || svms.isEmpty()) {
            return false;
        } else {
            trainedData.setSvmThreshModels(svms);
        }

        return true;
    }

    // Access the points that are to be matched, from the site snapshot.
    private boolean setReqAccessPointsAndRollingWeights(
            TrainedData trainedData, String siteName, PersistenceHandler persistenceHandler) {

        // Reads the site-level snapshot. The caller later replaces these items with the subsite
        // snapshot.
        Snapshot snapshot = persistenceHandler.readSnapShot(siteName);
        List<SnapshotObservation> snapshotObservations = snapshot.getSensors();
        int numClasses;

        if (snapshotObservations == null || snapshotObservations.isEmpty()) {
            return false;
        } else {
            trainedData.setReqdAccessPoints(snapshotObservations);
            numClasses = trainedData.getNumClasses();

            //initializing the Probabilities of each location.
            trainedData.initializeProbCurrent(numClasses);
            // Resets the static decision state in DecisionArray, which every detection shares.
            DecisionArray.resetDecisionArray();
            for (int k = 0; k < numClasses; k++) {
                // Each class starts at zero probability for this request.
                trainedData.setProbCurrentAtLocation(k, 0.0);
            }

            // Rolling weights used for accumulation of the weighted wifi readings.
            trainedData.initRollingWeights(numClasses);
            // Rolling weights start from the SVM helper's initial array sized to numClasses. Each
            // testWithRSSIList call then builds on them.
            trainedData.setRollingWeights(trainedData.getTestsvm().initRollingWeights(numClasses));
        }

        return true;
    }
}
