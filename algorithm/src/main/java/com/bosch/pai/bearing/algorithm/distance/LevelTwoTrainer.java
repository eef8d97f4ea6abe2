/*
 * Builds sub sites from stored location fingerprints and trains an SVM threshold classifier for
 * each sub site that has at least two locations, all on one background thread started by process.
 * Each training first clears the shared maps subSite, subSiteMean and arbitraryClusterMap. One of
 * two calculateSubSiteForAllLocations overloads then loads per-location sample vectors, derives a
 * centroid vector per location and groups each location with its nearest neighbours by Euclidean
 * distance. calculateMeanOfSubsite averages the member centroids and persists the means, and
 * generateSVMForEachSubsiteDetection writes snapshot, fingerprint and classifier data under each
 * sub site. The outcome goes back as "true" or "false" through the event's sender.
 */
package com.bosch.pai.bearing.algorithm.distance;

import com.bosch.pai.bearing.algorithm.Algorithm;
import com.bosch.pai.bearing.algorithm.AlgorithmLifeCycleHandler;
import com.bosch.pai.bearing.algorithm.SupportVectorMachine.training.RawLabeledData;
import com.bosch.pai.bearing.algorithm.SupportVectorMachine.training.svmnative.SVMThresh;
import com.bosch.pai.bearing.algorithm.SupportVectorMachine.training.svmnative.TrainSVMThresh;
import com.bosch.pai.bearing.algorithm.Util;
import com.bosch.pai.bearing.algorithm.distance.subsiteapselection.UniqueSubsite;
import com.bosch.pai.bearing.algorithm.event.TrainingCalculationEvent;
import com.bosch.pai.bearing.datamodel.bearingdatamodels.SnapshotItem;
import com.bosch.pai.bearing.datamodel.bearingdatamodels.SvmClassifierData;
import com.bosch.pai.bearing.enums.EventType;
import com.bosch.pai.bearing.event.Event;
import com.bosch.pai.bearing.event.EventSender;
import com.bosch.pai.bearing.event.Sender;
import com.bosch.pai.bearing.logger.Logger;
import com.bosch.pai.bearing.persistence.PersistenceHandler;
import com.bosch.pai.bearing.persistence.datastore.DataStore;
import com.bosch.pai.bearing.util.SnapshotItemManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.LoggerFactory;

import smile.math.distance.EuclideanDistance;

/**
 * Groups nearby locations into sub sites and trains an SVM classifier for each sub site.
 */

public class LevelTwoTrainer implements Algorithm {
    /**
     * Relative log directory, "./logs/" built with the platform separator, handed to a new file
     * Logger each time process runs.
     */
    private static final String currentPath = "." + File.separator + "logs" + File.separator;
    /**
     * Replaced with a new Logger on every process call; the training task logs through whichever
     * instance is current at that moment.
     */
    private Logger fileLogger = null;
    /**
     * Taken from the latest event seen by process and passed along with every file log entry.
     */
    private Boolean isServerTriggered = false;
    private final org.slf4j.Logger logger = LoggerFactory.getLogger(LevelTwoTrainer.class);

    /**
     * Sub site id, a decimal string counted from "0", mapped to the location names of that sub
     * site. It is rebuilt on each training, and the mean and SVM steps read it, so it must be
     * filled before they run.
     */
    private Map<String, List<String>> subSite = new HashMap<>();
    /**
     * Sub site id mapped to the element-wise mean of its members' centroid vectors, filled by
     * calculateMeanOfSubsite.
     */
    private Map<String, double[]> subSiteMean = new HashMap<>();

    /**
     * Each training event becomes one task. The tasks share this trainer's fields, so they run one
     * at a time.
     */
    private ExecutorService executorForTraining = Executors.newSingleThreadExecutor();
    /**
     * Cluster id mapped to its sub sites, each a global sub site id with its locations. It stays
     * empty when training runs on a plain location list, and that decides how means are saved and
     * which cluster id a snapshot write carries.
     */
    private Map<String, Map<String, List<String>>> arbitraryClusterMap = new HashMap<>();

    /**
     * Models of the sub site trained most recently; each sub site's training replaces them before
     * they are serialized.
     */
    private List<SVMThresh> svmThreshModels;

    /**
     * Registers this class by name for the trigger and training response event types, so that such
     * events reach process.
     */
    public LevelTwoTrainer() {
        AlgorithmLifeCycleHandler.registerForEventType(new EventType[]{EventType.TRIGGER_ALGO,
                EventType.TRAINING_RESP, EventType.TRIGGER_TRAINING}, LevelTwoTrainer.class.getName());
    }

    @Override
    public void process(Event event) {

        fileLogger = new Logger(currentPath, "bearing-logs");
        // Null and other event types are ignored, with no reply.
        if (event != null && (event instanceof TrainingCalculationEvent)) {
            TrainingCalculationEvent calculationEvent = (TrainingCalculationEvent) event;
            // Read on the caller's thread before the task is queued, so a task logs with the flag
            // of the most recently processed event.
            isServerTriggered = calculationEvent.isServerTrigger();
            Runnable levelTwoTrainerThread = new Runnable() {
                public void run() {
                    try {
                        createSubsite(calculationEvent);
                    } catch (RuntimeException e) {
                        // A failed training is answered as a failed SVM step is.
                        logger.error("Error creating sub sites", e);
                        ((EventSender) calculationEvent.getSender()).reply(calculationEvent.getRequestID(), "false");
                    }
                }
            };

            // Training runs on the pool, so process returns at once. The outcome, or "false" when
            // the task throws, reaches the caller only through the sender reply.
            executorForTraining.submit(levelTwoTrainerThread);
        }

    }

    /**
     * Unpacks the event fields into triggerSubsites; only process calls this, and it has already
     * checked that the event is a TrainingCalculationEvent.
     */
    private void createSubsite(Event event) {
        TrainingCalculationEvent trainingCalculationEvent = (TrainingCalculationEvent) event;
        fileLogger.log(new String[]{"create subsite"}, isServerTriggered);
        triggerSubsites(trainingCalculationEvent.getRequestID(), trainingCalculationEvent.getCompanyId(),
                trainingCalculationEvent.getSiteName(), trainingCalculationEvent.getArbitraryClusters(),
                trainingCalculationEvent.getLocations(), trainingCalculationEvent.getSender());
    }

    /**
     * Runs three steps in the order they depend on. Grouping fills subSite, the centroid map and
     * the sample map; the mean step reads all of them; the SVM step reads subSite and
     * arbitraryClusterMap.
     */
    private void triggerSubsites(String requestID, String companyId, String siteName, String arbitraryClusters, List<String>
            locationsNames, Sender sender) {
        logger.info("Level two trainer started creating sub sites!");
        // Nothing of an earlier training on this trainer carries over.
        subSite.clear();
        subSiteMean.clear();
        arbitraryClusterMap.clear();
        fileLogger.log(new String[]{"triggerSubsites"}, isServerTriggered);
        // The grouping step fills this with one centroid per location name, and the mean step
        // reuses it.
        Map<String, double[]> tempLocationNameToCentroid = new HashMap<>();
        Map<String, List<double[]>> fileNameToVector = null;
        // Non-null cluster JSON selects the cluster path, and locationsNames is then ignored;
        // otherwise the flat list is grouped directly.
        if (arbitraryClusters != null) {
            fileLogger.log(new String[]{"Arbitrary cluster: " + arbitraryClusters}, isServerTriggered);
            fileNameToVector = calculateSubSiteForAllLocations(companyId, siteName, arbitraryClusters,
                    tempLocationNameToCentroid);
        } else {
            fileNameToVector = calculateSubSiteForAllLocations(companyId, siteName, locationsNames,
                    tempLocationNameToCentroid);
        }

        fileLogger.log(new String[]{"Mean of subsites"}, isServerTriggered);
        logger.info("Calculating mean for sub sites!");
        calculateMeanOfSubsite(companyId, siteName, tempLocationNameToCentroid, fileNameToVector);
        fileLogger.log(new String[]{"Generating SVM"}, isServerTriggered);
        logger.info("Started generating SVM for each sub site!");
        // False only when the SVM step catches an IOException; any runtime failure instead escapes
        // to the task's catch in process, which also replies "false".
        boolean result = generateSVMForEachSubsiteDetection(companyId, siteName);

        ((EventSender) sender).reply(requestID, String.valueOf(result));
    }

    /**
     * Flat-list grouping: each location is joined with its two nearest neighbours, and the
     * resulting subSite map is written as JSON. No access point is pruned, because keysToFiltered
     * stays empty on this path.
     */
    private Map<String, List<double[]>> calculateSubSiteForAllLocations(String companyId, String siteName,
                                                                        List<String> locationsNames, Map<String, double[]>
                                                                                locationToCentroid) {
        Map<String, List<double[]>> fileNameToVector = new HashMap<>();
        Set<Integer> keysToFiltered = new HashSet<>();
        loadFingerPrintDataForLocations(companyId, siteName, locationsNames, locationToCentroid, keysToFiltered,
                fileNameToVector);
        // Smile's EuclideanDistance rejects arrays of different lengths, so every location must
        // yield a centroid of the same length.
        EuclideanDistance ed = new EuclideanDistance();
        // For each location, a TreeMap from distance to the other location, so its entries come
        // out nearest first. Two neighbours at exactly the same distance share one key, and only
        // the one visited later is kept.
        Map<String, TreeMap<Double, String>> distanceToLocationPerLocation = new TreeMap<>();
        for (Map.Entry<String, double[]> s : locationToCentroid.entrySet()) {
            for (Map.Entry<String, double[]> sInner : locationToCentroid.entrySet()) {
                // The first pairing of a location with another name creates its TreeMap, and later
                // pairings add to it. A location with no other location gets no entry, and so no
                // sub site.
                if (!distanceToLocationPerLocation.containsKey(s.getKey())) {
                    if (!s.getKey().equals(sInner.getKey())) {
                        TreeMap<Double, String> distanceToLocation = new TreeMap<>();
                        Double distance = ed.d(s.getValue(), sInner.getValue());
                        distanceToLocation.put(distance, sInner.getKey());
                        distanceToLocationPerLocation.put(s.getKey(), distanceToLocation);
                    }
                } else {
                    if (!s.getKey().equals(sInner.getKey())) {
                        TreeMap<Double, String> distanceToLocation = distanceToLocationPerLocation.get(s.getKey());
                        Double distance = ed.d(s.getValue(), sInner.getValue());
                        distanceToLocation.put(distance, sInner.getKey());
                        distanceToLocationPerLocation.put(s.getKey(), distanceToLocation);
                    }
                }
            }
        }

        Integer count = 0;
        Map<String, Map<String, List<String>>> subSiteDetailsToBePersisted = new HashMap<>();
        // Each location is taken with its first two neighbours. Example: A with B at 3.0, C at 1.0
        // and D at 5.0 gives the TreeMap {1.0=C, 3.0=B, 5.0=D} and the sub site [A, C, B].
        for (Map.Entry<String, TreeMap<Double, String>> s : distanceToLocationPerLocation.entrySet()) {
            List<String> locations = new LinkedList<>();
            locations.add(s.getKey());
            int countInner = 0;
            for (Map.Entry<Double, String> sInner : s.getValue().entrySet()) {
                locations.add(sInner.getValue());
                // The pre-increment breaks right after the second neighbour is added, so each list
                // holds at most three names.
                if (++countInner > 1) {
                    break;
                }
            }

            // Ids follow the TreeMap's order of location names, starting at "0".
            subSite.put(count.toString(), locations);
            Map<String, List<String>> subSiteInner = new HashMap<>();
            subSiteInner.put(count.toString(), locations);
            subSiteDetailsToBePersisted.put(s.getKey(), subSiteInner);
            count++;
        }

        // Sub sites collapse here only as far as UniqueSubsite's equals and hashCode treat them as
        // the same.
        Set<UniqueSubsite> uniqueSubsiteSet = new HashSet<>();
        for (Map.Entry<String, List<String>> s : subSite.entrySet()) {
            // get(2) needs three names. With fewer than three locations, or too few distinct
            // neighbour distances, it throws IndexOutOfBoundsException, which process answers with
            // "false".
            String location1 = s.getValue().get(0);
            String location2 = s.getValue().get(1);
            String location3 = s.getValue().get(2);
            UniqueSubsite uniqueSubsite = new UniqueSubsite(location1, location2, location3);
            uniqueSubsiteSet.add(uniqueSubsite);
        }
        // Ids are renumbered from "0" in HashSet iteration order, so ids from the step above do
        // not carry over.
        subSite.clear();
        Integer countNext = 0;
        for (UniqueSubsite uniqueSubsite : uniqueSubsiteSet) {
            List<String> listOfLocations = new ArrayList<>();
            listOfLocations.add(uniqueSubsite.getLocation1());
            listOfLocations.add(uniqueSubsite.getLocation2());
            listOfLocations.add(uniqueSubsite.getLocation3());
            subSite.put(countNext.toString(), listOfLocations);
            countNext++;
        }
        //persist the subsite - location details

        PersistenceHandler persistenceHandler = new PersistenceHandler(Util.INSTANCE.getStoreType());
        persistenceHandler.setCompanyId(companyId);
        Gson gsonSubSite = new Gson();
        String subSiteJSON = gsonSubSite.toJson(subSite);

        // Stored under the site name with the key siteName--subsiteID; the JSON maps each
        // renumbered id to its three location names.
        persistenceHandler.writeSubSiteData(siteName, "subsites", siteName + "--subsiteID", subSiteJSON);
        return fileNameToVector;
    }

    /**
     * For each sub site, writes the source ids of the site snapshot and each member's fingerprint
     * data under the sub site path, reads that data back, and trains and writes a classifier from
     * it. Returns true once every sub site is handled, and false on IOException.
     */
    private boolean generateSVMForEachSubsiteDetection(String companyId, String siteName) {
        try {
            fileLogger.log(new String[]{"inside generateSVMForEachSubsiteDetection"}, isServerTriggered);
            PersistenceHandler persistenceHandler = new PersistenceHandler(Util.INSTANCE.getStoreType());
            persistenceHandler.setCompanyId(companyId);
            for (Map.Entry<String, List<String>> s : subSite.entrySet()) {
                logger.info("Generating SVM for subSite::" + s.getKey() + " out of " + subSite.size());
                List<String> listOfLocations = s.getValue();
                // Site, "subsites" folder, sub site id and the site data type form the path used
                // for both the snapshot write and the fingerprint writes.
                String[] pathArgs = new String[]{siteName, "subsites", s.getKey(),
                        DataStore.DataType.SITE_DATA.toString()};
                processSubsiteSnapshot(siteName, persistenceHandler, s, pathArgs);
                List<String> subSiteLocationNames = new LinkedList<>();
                for (String location : listOfLocations) {
                    // Reduces a path to its bare name before the last dot: "floor/room12.json"
                    // becomes "room12".
                    String[] locationNameString = location.split("/");
                    location = locationNameString[locationNameString.length - 1].split("\\.")[0];
                    // Runs before the read below, which fetches this location's data by sub site
                    // id.
                    persistenceHandler.updateFingerprintDataAtLocation(siteName, location, pathArgs);
                    subSiteLocationNames.add(location);
                }
                Map<String, Map<String, double[]>> subSiteLocToFingerPrintDataMap = new LinkedHashMap<>();
                // LinkedHashMap keeps the member order when the data is handed to
                // loadDataForMultipleLocations.
                for (String subSiteLocationName : subSiteLocationNames) {
                    subSiteLocToFingerPrintDataMap.put(subSiteLocationName,
                            persistenceHandler.readLocationFingerPrintData(siteName, s.getKey(), subSiteLocationName));
                }

                // A one-location sub site still has its snapshot and fingerprint data written
                // above, but it is skipped before training.
                if (listOfLocations.size() < 2) {
                    continue;
                }
                // splitTraining is called with 0.8. Its result and the full data set both go to
                // TrainSVMThresh with 0.005. The models then pass through the setter, which copies
                // them, and the getter, which returns a read-only view, before Gson serializes
                // them.
                RawLabeledData raw = new RawLabeledData().loadDataForMultipleLocations(subSiteLocToFingerPrintDataMap);
                RawLabeledData trainRaw = raw.splitTraining(raw, 0.8);
                setSvmThreshModels(new TrainSVMThresh().getSVMThreshModels(trainRaw, raw, 0.005));
                GsonBuilder builder = new GsonBuilder();
                Gson gson = builder.create();
                String classifierModel = gson.toJson(getSvmThreshModels());
                // Classifier name is siteName-subsite-id. It carries the member names as stored in
                // subSite, not the stripped names used above.
                Timestamp createdTime = new Timestamp(System.currentTimeMillis());
                SvmClassifierData svmClassifierData = new SvmClassifierData(createdTime, siteName + "-" +
                        "subsite-" + s.getKey(), classifierModel, listOfLocations);
                persistenceHandler.writeClassifiersSubsite(siteName, "subsites", s.getKey(), svmClassifierData);
                fileLogger.log(new String[]{"wrote classifier for the locations inside subsite: " + s.getKey()},
                        isServerTriggered);
            }
            return true;
        } catch (IOException e) {
            logger.error("Error closing IO", e);
        }
        return false;
    }

    /**
     * Finds the arbitrary cluster that owns this sub site id. It then writes every source id from
     * the site's snapshot items, as combined by SnapshotItemManager, under the sub site path
     * together with that cluster id.
     */
    private List<String> processSubsiteSnapshot(String siteName, PersistenceHandler persistenceHandler,
                                                Map.Entry<String, List<String>> s, String[] pathArgs) throws IOException {
        String temp = "";
        // After the global renumbering, sub site ids are unique across clusters, so the first
        // match is the only one. On the flat-list path the map is empty and temp stays empty.
        for (Map.Entry<String, Map<String, List<String>>> stringListEntry : arbitraryClusterMap.entrySet()) {
            if (stringListEntry.getValue().keySet().contains(s.getKey())) {
                temp = stringListEntry.getKey();
                break;
            }
        }

        SnapshotItemManager snapshotItemManager = new SnapshotItemManager();
        List<String> betterListOfAPs = new LinkedList<>();

        // The snapshot is read by site name alone, not by sub site.
        List<SnapshotItem> snapshotItems = snapshotItemManager.getCombinedWifiBleMagnetoSnapshotItems(
                persistenceHandler.readSnapShot(siteName).getSensors());
        for(SnapshotItem snapshotItem : snapshotItems){
            betterListOfAPs.add(snapshotItem.getSourceId());
        }
        persistenceHandler.updateSnapshotDataAtLocation(temp, betterListOfAPs, pathArgs);
        return betterListOfAPs;
    }

    /**
     * Cluster path. For each cluster in the JSON map of cluster id to location names, it prunes
     * weak access points, writes the cluster's kept source ids, loads samples and centroids, and
     * groups each location with its nearest neighbours inside the same cluster. Sub site ids are
     * then renumbered across all clusters into subSite and arbitraryClusterMap, and that map is
     * persisted.
     */
    private Map<String, List<double[]>> calculateSubSiteForAllLocations(String companyId, String siteName, String
            arbitraryClusters, Map<String, double[]> tempLocationNameToCentroid) {
        Map<String, List<double[]>> fileNameToVector = new HashMap<>();
        Gson gson = new Gson();
        // Gson with the raw HashMap type gives a HashMap whose JSON arrays become ArrayLists. Each
        // value must be an array, or the cast in the loop below throws ClassCastException;
        // clusters are visited in HashMap order.
        HashMap<String, ArrayList<String>> mapCentroids = gson.fromJson(arbitraryClusters, HashMap.class);
        Integer count = 0;
        Map<String, Map<String, List<String>>> mapOfArbitraryClusterToSubsite = new HashMap<>();
        for (Map.Entry<String, ArrayList<String>> arbitraryClustersToLocation : mapCentroids.entrySet()) {
            Map<String, List<String>> tempSubSite = new HashMap<>();
            ArrayList<String> locationsList = arbitraryClustersToLocation.getValue();
            Set<Integer> keysToFiltered = new HashSet<>();
            if(!keysToFiltered.isEmpty()){
                keysToFiltered.clear();
            }
            // Collects the indexes of sources whose mean is at or below -120 at any location of
            // this cluster into keysToFiltered; the remaining source ids come back for the cluster
            // record.
            List<String> macAddressesToBeConsidered = pruneFeatureSpace(companyId, siteName, locationsList, keysToFiltered);
            generateCellLevelTwoForArbitraryCluster(companyId, siteName, arbitraryClustersToLocation.getKey(),
                    arbitraryClustersToLocation.getValue(), macAddressesToBeConsidered);
            // tempLocationNameToCentroid keeps centroids from earlier clusters as well, so the
            // distance loop below keeps only pairs whose two names both belong to this cluster.
            loadFingerPrintDataForLocations(companyId, siteName, locationsList, macAddressesToBeConsidered,
                    tempLocationNameToCentroid, keysToFiltered, fileNameToVector);
            EuclideanDistance ed = new EuclideanDistance();
            Map<String, TreeMap<Double, String>> distanceToLocationPerLocation = new TreeMap<>();

            for (Map.Entry<String, double[]> s : tempLocationNameToCentroid.entrySet()) {
                for (Map.Entry<String, double[]> sInner : tempLocationNameToCentroid.entrySet()) {
                    if (locationsList.contains(s.getKey()) && locationsList.contains(sInner.getKey())) {
                        if (!distanceToLocationPerLocation.containsKey(s.getKey())) {
                            // Single-location cluster: the location is paired with itself at
                            // distance 0, so it still gets an entry and becomes a one-location sub
                            // site.
                            if (!s.getKey().equals(sInner.getKey()) || locationsList.size() == 1) {
                                TreeMap<Double, String> distanceToLocation = new TreeMap<>();
                                Double distance = ed.d(s.getValue(), sInner.getValue());
                                distanceToLocation.put(distance, sInner.getKey());
                                distanceToLocationPerLocation.put(s.getKey(), distanceToLocation);
                            }
                        } else {
                            if (!s.getKey().equals(sInner.getKey())) {
                                TreeMap<Double, String> distanceToLocation = distanceToLocationPerLocation.get(s
                                        .getKey());
                                Double distance = ed.d(s.getValue(), sInner.getValue());
                                distanceToLocation.put(distance, sInner.getKey());
                                distanceToLocationPerLocation.put(s.getKey(), distanceToLocation);
                            } else if (locationsList.size() == 1) {
                                TreeMap<Double, String> distanceToLocation = new TreeMap<>();
                                Double distance = ed.d(s.getValue(), sInner.getValue());
                                distanceToLocation.put(distance, sInner.getKey());
                                distanceToLocationPerLocation.put(s.getKey(), distanceToLocation);
                            }
                        }

                    }
                }
            }

            fileLogger.log(new String[]{"distanceToLocationPerLocation " + distanceToLocationPerLocation},
                    isServerTriggered);
            Map<String, Map<String, List<String>>> subSiteDetailsToBePersisted = new HashMap<>();
            for (Map.Entry<String, TreeMap<Double, String>> s : distanceToLocationPerLocation.entrySet()) {
                List<String> locations = new LinkedList<>();
                locations.add(s.getKey());
                int countInner = 0;
                for (Map.Entry<Double, String> sInner : s.getValue().entrySet()) {
                    locations.add(sInner.getValue());
                    countInner++;
                    // Keeps size/3 + 1 neighbours, using integer division over the number of names
                    // with an entry. Example: 7 locations give 7/3 = 2, so the loop stops after
                    // the third neighbour, while 2 locations give 0 and so one neighbour. Only the
                    // first three names are used below.
                    if (countInner > (distanceToLocationPerLocation.size() / 3)) {
                        break;
                    }
                }

                // count keeps running across clusters, but these ids are renumbered per cluster
                // below and across all clusters afterwards.
                tempSubSite.put(count.toString(), locations);
                Map<String, List<String>> subSiteInner = new HashMap<>();
                subSiteInner.put(count.toString(), locations);
                subSiteDetailsToBePersisted.put(s.getKey(), subSiteInner);
                count++;
            }

            Set<UniqueSubsite> uniqueSubsiteSet = new HashSet<>();
            for (Map.Entry<String, List<String>> s : tempSubSite.entrySet()) {
                // Each list is cut to its first three names at most. Example: a one-location
                // cluster gives [A, A], which the two-name branch takes.
                if (s.getValue().size() >= 3) {
                    String location1 = s.getValue().get(0);
                    String location2 = s.getValue().get(1);
                    String location3 = s.getValue().get(2);
                    UniqueSubsite uniqueSubsite = new UniqueSubsite(location1, location2, location3);
                    uniqueSubsiteSet.add(uniqueSubsite);
                } else if (s.getValue().size() < 3 && s.getValue().size() >= 2) {
                    String location1 = s.getValue().get(0);
                    String location2 = s.getValue().get(1);
                    UniqueSubsite uniqueSubsite = new UniqueSubsite(location1, location2);
                    uniqueSubsiteSet.add(uniqueSubsite);
                } else {
                    String location1 = s.getValue().get(0);
                    UniqueSubsite uniqueSubsite = new UniqueSubsite(location1);
                    uniqueSubsiteSet.add(uniqueSubsite);
                }
            }
            tempSubSite.clear();
            Integer countNext = 0;
            for (UniqueSubsite uniqueSubsite : uniqueSubsiteSet) {
                // A set drops repeated names, so [A, A] becomes the one-location sub site [A]. The
                // list built from the set has no fixed order.
                Set<String> setOfLocations = new HashSet<>();
                if (!uniqueSubsite.getLocation1().isEmpty() && !"".equals
                        (uniqueSubsite.getLocation1())) {
                    setOfLocations.add(uniqueSubsite.getLocation1());
                }
                if (!uniqueSubsite.getLocation2().isEmpty() && !"".equals
                        (uniqueSubsite.getLocation2())) {
                    setOfLocations.add(uniqueSubsite.getLocation2());
                }
                if (!uniqueSubsite.getLocation3().isEmpty() && !"".equals
                        (uniqueSubsite.getLocation3())) {
                    setOfLocations.add(uniqueSubsite.getLocation3());
                }
                tempSubSite.put(countNext.toString(), new ArrayList<String>(setOfLocations));
                countNext++;
            }

            // Ids restart at "0" for each cluster here, so they clash across clusters until the
            // global renumbering below.
            mapOfArbitraryClusterToSubsite.put(arbitraryClustersToLocation.getKey(), tempSubSite);
        }

        fileLogger.log(new String[]{"mapOfArbitraryClusterToSubsite " + mapOfArbitraryClusterToSubsite},
                isServerTriggered);

        // Renumbers every sub site across all clusters from "0", in cluster iteration order.
        // subSite and arbitraryClusterMap share these ids, and the mean and snapshot steps rely on
        // that. Example: if cluster X with two sub sites is visited before cluster Y with one, X
        // gets {0, 1} and Y gets {2}.
        subSite.clear();
        Integer countNext = 0;
        Map<String, Map<String, List<String>>> mapOfArbitraryClusterToSubsiteTemp = new HashMap<>();
        for (Map.Entry<String, Map<String, List<String>>> arbitraryCluster : mapOfArbitraryClusterToSubsite
                .entrySet()) {
            Map<String, List<String>> actualSubsite = new HashMap<>();
            for (Map.Entry<String, List<String>> subsiteItem : arbitraryCluster.getValue().entrySet()) {
                subSite.put(countNext.toString(), subsiteItem.getValue());
                actualSubsite.put(countNext.toString(), subsiteItem.getValue());
                countNext++;
            }
            mapOfArbitraryClusterToSubsiteTemp.put(arbitraryCluster.getKey(), actualSubsite);
        }

        fileLogger.log(new String[]{"Subsite is: " + subSite}, isServerTriggered);
        arbitraryClusterMap = mapOfArbitraryClusterToSubsiteTemp;
        fileLogger.log(new String[]{"Arbitrary Cluster is: " + arbitraryClusterMap}, isServerTriggered);
        PersistenceHandler persistenceHandler = new PersistenceHandler(Util.INSTANCE.getStoreType());
        persistenceHandler.setCompanyId(companyId);
        // Persisted only after the global renumbering, so the stored ids match subSite.
        persistenceHandler.writeArbitraryClusterClassifier(siteName, arbitraryClusterMap);
        fileLogger.log(new String[]{"Writing Arbitrary cluster"}, isServerTriggered);
        return fileNameToVector;
    }

    /**
     * Writes the cluster's location names together with the source ids kept after pruning.
     */
    private void generateCellLevelTwoForArbitraryCluster(String companyId, String siteName,
                                                         String clusterId, List<String> locationList,
                                                         List<String> macAddressesToBeConsidered) {
        PersistenceHandler persistenceHandler = new PersistenceHandler(Util.INSTANCE.getStoreType());
        persistenceHandler.setCompanyId(companyId);
        persistenceHandler.writeClusterData(siteName, clusterId, locationList,
                macAddressesToBeConsidered);
    }

    /**
     * Cluster-path loader. The first pass fills filenameToWifi and fileNameToVector for every
     * location. The second derives each centroid from those means, and processRSSIPerAPs needs the
     * location's entry to be present already.
     */
    private void loadFingerPrintDataForLocations(String companyId, String siteName, ArrayList<String> locationNames,
                                                 List<String> macAddressesToBeConsidered, Map<String, double[]>
                                                         tempLocationNameToCentroid, Set<Integer> keysToFiltered,
                                                 Map<String, List<double[]>> fileNameToVector) {
        Map<String, Map<Integer, Double>> filenameToWifi = new HashMap<>();

        for (int i = 0; i < locationNames.size(); i++) {
            loadDataForLocation(companyId, siteName, locationNames.get(i), macAddressesToBeConsidered, keysToFiltered
                    , filenameToWifi, fileNameToVector);
        }

        for (int i = 0; i < locationNames.size(); i++) {
            processRSSIPerAPs(locationNames.get(i), filenameToWifi, tempLocationNameToCentroid, keysToFiltered);
        }
    }

    /**
     * Flat-path loader; it makes the same two passes as the overload above, without a source id
     * list.
     */
    private void loadFingerPrintDataForLocations(String companyId, String siteName, List<String> locationNames,
                                                 Map<String, double[]> tempLocationNameToCentroid, Set<Integer>
                                                         keysToFiltered, Map<String, List<double[]>> fileNameToVector) {
        Map<String, Map<Integer, Double>> filenameToWifi = new HashMap<>();

        for (int i = 0; i < locationNames.size(); i++) {
            loadDataForLocation(companyId, siteName, locationNames.get(i), keysToFiltered
                    , fileNameToVector, filenameToWifi);
        }

        for (int i = 0; i < locationNames.size(); i++) {
            processRSSIPerAPs(locationNames.get(i), filenameToWifi, tempLocationNameToCentroid, keysToFiltered);
        }
    }

    /**
     * Turns one location's stored samples, one value array per source id, into row vectors with
     * one value per source, plus a mean per source. Sources keep the iteration order fixed by the
     * LinkedHashMap copy, so column i is the i-th source id.
     */
    private void loadDataForLocation(String companyId, String siteName, String locationName, Set<Integer>
            keysToFiltered, Map<String, List<double[]>> fileNameToVector, Map<String, Map<Integer, Double>>
                                             filenameToWifi) {
        Map<Integer, List<Double>> perColumnValues = new HashMap<>();
        Map<Integer, Double> perAPRSSIMean = new HashMap<>();
        List<double[]> vectors = new ArrayList<>();
        PersistenceHandler persistenceHandler = new PersistenceHandler(Util.INSTANCE.getStoreType());
        persistenceHandler.setCompanyId(companyId);
        Map<String, double[]> rawSourceIdToValuesMap = persistenceHandler.readLocationFingerPrintData(siteName,
                locationName);
        Map<String, double[]> sourceIdToValuesMap = new LinkedHashMap<>();
        sourceIdToValuesMap.putAll(rawSourceIdToValuesMap);
        List<String> macAddressList = new LinkedList<>(sourceIdToValuesMap.keySet());
        int numberOfSamplesCollected = 0;
        // The sample count is read from the first source, so every other source needs at least
        // that many values or the row loop throws ArrayIndexOutOfBoundsException. A location with
        // no data gives no rows and no means.
        if (!sourceIdToValuesMap.isEmpty()) {
            numberOfSamplesCollected = sourceIdToValuesMap.entrySet().iterator().next().getValue().length;
        }

        int sourceIdToValueMapSize = sourceIdToValuesMap.size();

        for (int i = 0; i < numberOfSamplesCollected; i++) {
            double[] perRowArray = new double[sourceIdToValueMapSize];
            int count = 0;
            for (Map.Entry<String, double[]> entry1 : sourceIdToValuesMap.entrySet()) {
                // The column index equals the position in macAddressList, since both follow the
                // same key order. Each row rewrites the same column lists, so the result is the
                // same as writing them once.
                perColumnValues.put(macAddressList.indexOf(entry1.getKey()), getDoubleListFromdoubleArray(entry1
                        .getValue()));
                perRowArray[count] = entry1.getValue()[i];
                count++;
            }
            vectors.add(perRowArray);
        }

        for (Map.Entry<Integer, List<Double>> s : perColumnValues.entrySet()) {
            Double mean = getMean(getdoubleArrayFromDoubleList(s.getValue()));
            perAPRSSIMean.put(s.getKey(), mean);
        }

        // Means are keyed by column index; processRSSIPerAPs orders them by that index, so the
        // centroid lines up with the row columns.
        filenameToWifi.put(locationName, perAPRSSIMean);
        // The filtered indexes are copied into an array for removeItems; on the flat path the set
        // is empty and rows stay whole.
        int[] indexes = new int[keysToFiltered.size()];
        ArrayList<Integer> keysToFilteredList = new ArrayList<>(keysToFiltered);
        int count = 0;
        for (int h = 0; h < keysToFilteredList.size(); h++) {
            indexes[count] = keysToFilteredList.get(h);
            count++;
        }

        List<double[]> actualVector = new ArrayList<>();

        // Every row loses the same columns, so its length matches the centroid built later for
        // this location. Example: the row [-50, -130, -60] with {1} filtered becomes [-50, -60].
        for (double[] vector : vectors) {
            vector = removeItems(vector, indexes);
            actualVector.add(vector);
        }
        fileNameToVector.put(locationName, actualVector);
    }

    /**
     * Builds a location's centroid from its per-column means, in ascending column order, minus the
     * filtered columns. Example: means {0=-50, 1=-130, 2=-60} with keysToFiltered {1} give [-50.0,
     * -60.0].
     */
    private void processRSSIPerAPs(String fileName, Map<String, Map<Integer, Double>> filenameToWifi, Map<String,
            double[]> tempLocationNameToCentroid, Set<Integer> keysToFiltered) {
        Map<Integer, Double> perAPRSSIMeanTemp = filenameToWifi.get(fileName);
        // The TreeMap orders entries by column index; HashMap iteration order is not guaranteed to
        // follow it.
        Map<Integer, Double> perAPRSSIMean = new TreeMap<>();
        for (Map.Entry<Integer, Double> s : perAPRSSIMeanTemp.entrySet()) {
            perAPRSSIMean.put(s.getKey(), s.getValue());
        }


        double[] centroidConsistingOfAllAPsForALocation = new double[perAPRSSIMean.size()];
        int count = 0;
        for (Map.Entry<Integer, Double> s : perAPRSSIMean.entrySet()) {
            centroidConsistingOfAllAPsForALocation[count] = s.getValue();
            count++;
        }

        int[] indexes = new int[keysToFiltered.size()];
        ArrayList<Integer> keysToFilteredList = new ArrayList<>(keysToFiltered);
        int countIndex = 0;
        for (int h = 0; h < keysToFilteredList.size(); h++) {
            indexes[countIndex] = keysToFilteredList.get(h);
            countIndex++;
        }
        centroidConsistingOfAllAPsForALocation = removeItems(centroidConsistingOfAllAPsForALocation, indexes);
        tempLocationNameToCentroid.put(fileName, centroidConsistingOfAllAPsForALocation);
    }

    /**
     * Cluster-path variant of the loader above; it builds the same rows and means, with columns
     * numbered by their position in the ordered copy.
     */
    private void loadDataForLocation(String companyId, String siteName, String locationName,
                                     List<String> macAddressesToBeConsidered, Set<Integer> keysToFiltered, Map<String,
            Map<Integer, Double>> filenameToWifi, Map<String, List<double[]>> fileNameToVector) {
        Map<Integer, List<Double>> perColumnValues = new HashMap<>();
        Map<Integer, Double> perAPRSSIMean = new HashMap<>();
        List<double[]> vectors = new ArrayList<>();
        PersistenceHandler persistenceHandler = new PersistenceHandler(Util.INSTANCE.getStoreType());
        persistenceHandler.setCompanyId(companyId);
        Map<String, double[]> rawSourceIdToValuesMap = persistenceHandler.readLocationFingerPrintData(siteName,
                locationName);
        Map<String, double[]> sourceIdToValuesMap = new LinkedHashMap<>();
        sourceIdToValuesMap.putAll(rawSourceIdToValuesMap);
        int numberOfSamplesCollected = 0;
        if (!sourceIdToValuesMap.isEmpty()) {
            numberOfSamplesCollected = sourceIdToValuesMap.entrySet().iterator().next().getValue().length;
        }

        int sourceIdToValueMapSize = sourceIdToValuesMap.size();

        for (int i = 0; i < numberOfSamplesCollected; i++) {
            double[] perRowArray = new double[sourceIdToValueMapSize];
            int count = 0;
            for (Map.Entry<String, double[]> entry1 : sourceIdToValuesMap.entrySet()) {
                perColumnValues.put(count, getDoubleListFromdoubleArray(entry1.getValue()));
                perRowArray[count] = entry1.getValue()[i];
                count++;
            }
            vectors.add(perRowArray);
        }

        for (Map.Entry<Integer, List<Double>> s : perColumnValues.entrySet()) {
            Double mean = getMean(getdoubleArrayFromDoubleList(s.getValue()));
            perAPRSSIMean.put(s.getKey(), mean);
        }

        filenameToWifi.put(locationName, perAPRSSIMean);
        int[] indexes = new int[keysToFiltered.size()];
        ArrayList<Integer> keysToFilteredList = new ArrayList<>(keysToFiltered);
        int count = 0;
        for (int h = 0; h < keysToFilteredList.size(); h++) {
            indexes[count] = keysToFilteredList.get(h);
            count++;
        }

        List<double[]> actualVector = new ArrayList<>();

        for (double[] vector : vectors) {
            vector = removeItems(vector, indexes);
            actualVector.add(vector);
        }
        fileNameToVector.put(locationName, actualVector);
    }

    /**
     * Returns a new LinkedHashMap holding the same entries in ascending value order. The sort is
     * stable, so entries with equal values keep the input map's order, and a null value throws
     * NullPointerException in compareTo.
     */
    public static <K, V extends Comparable<? super V>> Map<K, V>
    sortByValue(Map<K, V> map) {
        List<Map.Entry<K, V>> list =
                new LinkedList<Map.Entry<K, V>>(map.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<K, V>>() {
            public int compare(Map.Entry<K, V> o1,
                               Map.Entry<K, V> o2) {
                return (o1.getValue()).compareTo(o2.getValue());
            }
        });

        Map<K, V> result = new LinkedHashMap<K, V>();
        for (Map.Entry<K, V> entry : list) {
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }

    /**
     * Averages each sub site's member centroids into a mean vector, measures the largest sample
     * distance to the sub site mean and to each location's own centroid, and saves the means per
     * cluster or for the whole site.
     */
    private void calculateMeanOfSubsite(String companyId, String siteName, Map<String, double[]>
            tempLocationNameToCentroid, Map<String, List<double[]>> fileNameToVector) {
        fileLogger.log(new String[]{"inside calculateMeanOfSubsite"}, isServerTriggered);
        EuclideanDistance ed = new EuclideanDistance();
        for (Map.Entry<String, List<String>> s : subSite.entrySet()) {
            List<double[]> listOfCentroids = new ArrayList<>();
            List<String> listOfLocations = s.getValue();
            for (String location : listOfLocations) {
                // Every member must have a centroid. A missing name adds null, and reading the
                // length below then throws NullPointerException.
                listOfCentroids.add(tempLocationNameToCentroid.get(location));
            }
            // The vector length comes from the first member, so the other members must be at least
            // this long.
            double[] sizeOfAPs = new double[listOfCentroids.get(0).length];

            for (int i = 0; i < listOfCentroids.get(0).length; i++) {
                // Example: centroids [-50, -60] and [-70, -80] give the mean [-60.0, -70.0]; a
                // one-member sub site copies its own centroid.
                if (listOfCentroids.size() == 3) {
                    double rssiOfFirstLocation = listOfCentroids.get(0)[i];
                    double rssiOfSecondLocation = listOfCentroids.get(1)[i];
                    double rssiOfThirdLocation = listOfCentroids.get(2)[i];
                    double mean = (rssiOfFirstLocation + rssiOfSecondLocation + rssiOfThirdLocation) / 3;
                    sizeOfAPs[i] = mean;
                } else if (listOfCentroids.size() == 2) {
                    double rssiOfFirstLocation = listOfCentroids.get(0)[i];
                    double rssiOfSecondLocation = listOfCentroids.get(1)[i];
                    double mean = (rssiOfFirstLocation + rssiOfSecondLocation) / 2;
                    sizeOfAPs[i] = mean;
                } else {
                    double mean = listOfCentroids.get(0)[i];
                    sizeOfAPs[i] = mean;
                }
            }
            subSiteMean.put(s.getKey(), sizeOfAPs);
        }

        fileLogger.log(new String[]{"subSiteMean : " + subSiteMean}, isServerTriggered);
        Map<String, Double> subsiteToMaxOutlier = new HashMap<>();
        Map<String, Double> locationToMaxOutlier = new HashMap<>();

        // Sample rows are compared with the sub site mean and with the location centroid, so all
        // three must have equal lengths for EuclideanDistance.
        for (Map.Entry<String, List<String>> s : subSite.entrySet()) {
            String subsiteID = s.getKey();
            double[] centroid_for_subsite = subSiteMean.get(subsiteID);
            List<String> listOfLocations = s.getValue();
            Double outlier_distance_subsite = 0.0;

            for (String location : listOfLocations) {
                Double outlier_distance_location = 0.0;
                List<double[]> listOfVector = fileNameToVector.get(location);
                double[] centroid_location = tempLocationNameToCentroid.get(location);
                for (double[] vector : listOfVector) {
                    //Max distance of any sample to the sub site centroid
                    Double ed_distance_of_outlier_to_centroid = ed.d(vector, centroid_for_subsite);
                    if (ed_distance_of_outlier_to_centroid > outlier_distance_subsite) {
                        outlier_distance_subsite = ed_distance_of_outlier_to_centroid;
                    }

                    //Max distance of any sample to its location centroid
                    Double ed_distance_of_outlier_to_centroid_loc = ed.d(vector, centroid_location);
                    if (ed_distance_of_outlier_to_centroid_loc > outlier_distance_location) {
                        outlier_distance_location = ed_distance_of_outlier_to_centroid_loc;
                    }


                }
                // Keyed by the bare location name. A location in several sub sites keeps the value
                // from the sub site visited last.
                String[] locationNameString = location.split("/");
                location = locationNameString[locationNameString.length - 1].split("\\.")[0];
                locationToMaxOutlier.put(location, outlier_distance_location);
            }

            subsiteToMaxOutlier.put(subsiteID, outlier_distance_subsite);
        }

        fileLogger.log(new String[]{"subsiteToMaxOutlier " + subsiteToMaxOutlier}, isServerTriggered);
        PersistenceHandler persistenceHandler = new PersistenceHandler(Util.INSTANCE.getStoreType());
        persistenceHandler.setCompanyId(companyId);

        fileLogger.log(new String[]{"arbitraryClusterMap " + arbitraryClusterMap}, isServerTriggered);
        // On the cluster path, each cluster's means are saved under that cluster with only its own
        // sub site ids; on the flat path all means are saved together.
        if (!arbitraryClusterMap.isEmpty()) {
            Map<String, List<String>> clusterToSubSiteMap = new LinkedHashMap<>();
            for (Map.Entry<String, Map<String, List<String>>> stringMapEntry : arbitraryClusterMap.entrySet()) {
                clusterToSubSiteMap.put(stringMapEntry.getKey(), new ArrayList<>(stringMapEntry.getValue().keySet()));
            }

            for (Map.Entry<String, List<String>> entry : clusterToSubSiteMap.entrySet()) {
                Map<String, double[]> temp = new LinkedHashMap<>();
                for (String s : entry.getValue()) {
                    temp.put(s, subSiteMean.get(s));
                }

                persistenceHandler.saveSubsiteMean(siteName, entry.getKey(), temp);
            }
        } else {
            persistenceHandler.saveSubsiteMean(siteName, subSiteMean);
        }

        fileLogger.log(new String[]{"save subsite mean"}, isServerTriggered);
    }

    /**
     * Across the given locations, collects the indexes of sources whose mean is at or below -120,
     * then lists the source ids whose index is not among them. Each index is a position in one
     * location's own key order, and a single shared set serves all locations.
     */
    private List<String> pruneFeatureSpace(String companyId, String siteName, List<String>
            locationNames, Set<Integer> keysToFiltered) {
        for (String location : locationNames) {
            loadFingerPrintData(companyId, siteName, location, keysToFiltered);
        }
        List<String> macAddressesToBeConsidered = new ArrayList<>();
        macAddressesToBeConsidered.addAll(considerAPs(companyId, siteName, locationNames, keysToFiltered));
        return macAddressesToBeConsidered;
    }

    private Collection<? extends String> considerAPs(String companyId, String siteName, List<String>
            locationNames, Set<Integer> keysToFiltered) {
        // LinkedHashSet keeps first-seen order and drops ids repeated across locations.
        Set<String> macAddressesToBeConsidered = new LinkedHashSet<>();
        PersistenceHandler persistenceHandler = new PersistenceHandler(Util.INSTANCE.getStoreType());
        persistenceHandler.setCompanyId(companyId);

        for (String locationName : locationNames) {
            Map<String, double[]> macToRSSIMap = persistenceHandler.readLocationFingerPrintData(siteName,
                    locationName);
            List<String> macList = new LinkedList<>(macToRSSIMap.keySet());
            for (String mac : macToRSSIMap.keySet()) {
                // An index filtered at any location excludes the source at that position in every
                // location.
                if (!keysToFiltered.contains(macList.indexOf(mac))) {
                    macAddressesToBeConsidered.add(mac.trim());
                    logger.debug("Test");
                }
            }
        }

        return macAddressesToBeConsidered;
    }

    private void loadFingerPrintData(String companyId, String siteName, String locationName,
                                     Set<Integer> keysToFiltered) {
        PersistenceHandler persistenceHandler = new PersistenceHandler(Util.INSTANCE.getStoreType());
        persistenceHandler.setCompanyId(companyId);
        final Map<String, double[]> macToRSSIMap = persistenceHandler.readLocationFingerPrintData(siteName,
                locationName);
        List<String> macAddressList = new LinkedList<>(macToRSSIMap.keySet());

        for (Map.Entry<String, double[]> stringEntry : macToRSSIMap.entrySet()) {
            final Double mean = getMean(stringEntry.getValue());
            // A mean at or below -120 marks this source's index. An empty sample array gives NaN,
            // which fails the test, so such a source is not marked.
            if (mean <= -120) {
                keysToFiltered.add(macAddressList.indexOf(stringEntry.getKey().trim()));
            }
        }
    }

    /**
     * Unboxes the list into a new array; a null element throws NullPointerException.
     */
    private double[] getdoubleArrayFromDoubleList(List<Double> d) {
        double[] doubles = new double[d.size()];
        int i = 0;
        for (Double d1 : d) {
            doubles[i] = d1;
            i++;
        }
        return doubles;
    }

    private List<Double> getDoubleListFromdoubleArray(double[] d) {
        List<Double> doubles = new LinkedList<>();
        for (double d1 : d) {
            doubles.add(d1);
        }
        return doubles;
    }

    /**
     * Removes the given positions from a copy of values. Indexes are sorted first, and each is
     * shifted down by the number already removed, because every removal moves later items left.
     * Example: [a, b, c, d, e] with {3, 1} becomes [a, c, e]; the caller's index array is sorted
     * in place.
     */
    public double[] removeItems(double[] values, int... removeIndexes) {
        LinkedList<Double> list = new LinkedList<>();
        for (int i = 0; i < values.length; i++) {
            list.add(i, Double.valueOf(values[i]));
        }
        Arrays.sort(removeIndexes);
        int count = 0;
        for (int index : removeIndexes) {
            index = index - count;
            // index is an int, so LinkedList.remove(int) removes by position; an index out of
            // range throws IndexOutOfBoundsException.
            list.remove(index);
            count++;
        }

        double[] array = new double[list.size()];
        for (int i = 0; i < list.size(); i++) {
            array[i] = list.get(i);
        }
        return array;
    }

    /**
     * Arithmetic mean; an empty array gives NaN from 0.0 / 0.
     */
    private Double getMean(double data[]) {
        double sum = 0.0;

        for (double a : data) {
            sum += a;
        }

        return sum / data.length;
    }

    /**
     * Returns a read-only view of the stored models, or an empty list when none are set.
     */
    public List<SVMThresh> getSvmThreshModels() {
        return svmThreshModels != null ? Collections.unmodifiableList(svmThreshModels) : Collections.<SVMThresh>emptyList();
    }

    /**
     * Stores a copy, so later changes to the caller's list do not reach this trainer; null clears
     * the models.
     */
    public void setSvmThreshModels(List<SVMThresh> svmThreshModels) {
        this.svmThreshModels = svmThreshModels != null ? new ArrayList<SVMThresh>(svmThreshModels) : null;
    }
}
