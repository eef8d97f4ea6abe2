/*
 * Handles detection events with a two-level nearest-centroid search, run as a task on a shared
 * thread pool. process hands each event to testData, which stores the live per-sensor items in
 * instance fields; prepareRSSIListAndStartDetection then reads the site's stored snapshot and may
 * reply early. testWithRSSIList compares a filtered RSSI vector with the level "0" cluster means
 * by Euclidean distance to pick a cluster. It then compares a level "1" vector, with the -100
 * positions left out, against that cluster's subsite means. The nearest subsite goes out as a
 * DETECTION_RESP event with probability 1.0, enqueued under SubsiteSVMClassifier's class name.
 */
package com.bosch.pai.bearing.algorithm.distance;

import com.bosch.pai.bearing.algorithm.Algorithm;
import com.bosch.pai.bearing.algorithm.AlgorithmLifeCycleHandler;
import com.bosch.pai.bearing.algorithm.SupportVectorMachine.classification.SubsiteSVMClassifier;
import com.bosch.pai.bearing.algorithm.SupportVectorMachine.classification.TrainedData;
import com.bosch.pai.bearing.algorithm.event.AlgorithmOutput;
import com.bosch.pai.bearing.algorithm.event.DetectionCalculationEvent;
import com.bosch.pai.bearing.algorithm.event.SubsiteDetectionCalculationEvent;
import com.bosch.pai.bearing.datamodel.apimodels.configuration.BearingConfiguration.Approach;
import com.bosch.pai.bearing.datamodel.apimodels.configuration.BearingConfiguration.SensorType;
import com.bosch.pai.bearing.datamodel.bearingdatamodels.Snapshot;
import com.bosch.pai.bearing.datamodel.bearingdatamodels.SnapshotItem;
import com.bosch.pai.bearing.datamodel.bearingdatamodels.SnapshotObservation;
import com.bosch.pai.bearing.enums.EventType;
import com.bosch.pai.bearing.event.Event;
import com.bosch.pai.bearing.event.EventSender;
import com.bosch.pai.bearing.logger.Logger;
import com.bosch.pai.bearing.persistence.PersistenceHandler;
import com.bosch.pai.bearing.persistence.datastore.DataStore;
import com.bosch.pai.bearing.util.SnapshotItemManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import libsvm.svm;
import libsvm.svm_model;
import libsvm.svm_node;

import org.slf4j.LoggerFactory;

import smile.math.distance.EuclideanDistance;

public class OverlayCellDetection implements Algorithm
{

	/**
	 * One pool shared by every instance, with a thread per available processor; each accepted
	 * event becomes one task on it.
	 */
	private static ExecutorService								executorForTraining					= Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
	/**
	 * Set by testData and read by getSnapshotItems within the same task. They are only
	 * overwritten, never cleared, so a sensor type missing from an event leaves the list the field
	 * already held.
	 */
	private List<SnapshotItem> wifiSnapshotItems = null;
	private List<SnapshotItem> bleSnapshotItems = null;
	private List<SnapshotItem> magnetoSnapshotItems = null;
	/**
	 * Used only by logData, which sets the header from source ids and then logs one row of RSSI
	 * values.
	 */
	private Logger logger = new Logger("SubSiteDetectionInput");
	private org.slf4j.Logger slfLogger = LoggerFactory.getLogger(OverlayCellDetection.class);
	/**
	 * Relative to the working directory, giving "./logs/" with the platform separator.
	 */
	private static final String currentPath = "."+File.separator+"logs"+File.separator;
	/**
	 * Replaced on every process call before the task is submitted; a task reads whichever logger
	 * the field holds when it logs.
	 */
	private Logger fileLogger = null;
	/**
	 * Copied from the event in process and passed as the second argument to every fileLogger call.
	 */
	private Boolean isServerTriggered = false;
	
	
	/**
	 * Plain string codes; only NO_SIGNALS_FOUND is sent as-is, while the other replies here are
	 * JSON from AlgorithmOutput.
	 */
	public static final String SITE_ERROR                 = "NO SITE DATA ON DEVICE";
	public static final String SITE_UNKNOWN               = "SITE_UNKNOWN";
	public static final String SENSOR_NOT_ENABLED         = "SENSOR_NOT_ENABLED";
	public static final String NO_SIGNALS_FOUND           = "NO_SIGNALS_FOUND";
	public static final String NO_LOCATION_OR_SITE_DATA_FOUND = "NO_LOCATION_OR_SITE_DATA_FOUND";
	public static final String SITE_TRAIN_DATA_NOT_FOUND        = "SITE_TRAIN_DATA_NOT_FOUND";
	
	/**
	 * Registers this class name with AlgorithmLifeCycleHandler for TRIGGER_ALGO and
	 * TRIGGER_DETECTION events.
	 */
	public OverlayCellDetection()
	{
		AlgorithmLifeCycleHandler.registerForEventType(new EventType[] {EventType.TRIGGER_ALGO, EventType.TRIGGER_DETECTION},
		                                               OverlayCellDetection.class.getName());
	}

	/**
	 * Returns as soon as the task is submitted, so results reach callers only through the sender
	 * or the enqueued event. Null events and other event types are ignored, but the file logger is
	 * still recreated for them.
	 */
	@Override public void process(Event event)
	{	

		fileLogger = new com.bosch.pai.bearing.logger.Logger(currentPath, "bearing-logs");
		if (event != null && event instanceof DetectionCalculationEvent)
		{
			final DetectionCalculationEvent calculationEvent = (DetectionCalculationEvent) event;
			isServerTriggered = calculationEvent.isSeverTrigger();
			Runnable overlayCellDetection = new Runnable()
			{
				@Override
				public void run()
				{
					// A new TrainedData for each run, so stored access points from one request do
					// not reach another.
					TrainedData trainedData = new TrainedData();
					testData(trainedData, calculationEvent);
				}
			};
			executorForTraining.submit(overlayCellDetection);
		}
	}
	

	/**
	 * Collects the observed snapshot items per sensor type and starts the detection.
	 */
	private void testData(TrainedData trainedData,Event event)
	{
		DetectionCalculationEvent  calculationEvent = (DetectionCalculationEvent) event;
		List<SnapshotObservation> snapshotObservationList = calculationEvent.getSnapshotObservationList();
		// When two observations share a sensor type, the later list wins; sensor types other than
		// the three are skipped.
		for (SnapshotObservation observation : snapshotObservationList)
		{
			if(observation.getSensorType() == SensorType.ST_WIFI)
			{
				this.wifiSnapshotItems = observation.getSnapShotItemList();
			}
			else if(observation.getSensorType() == SensorType.ST_BLE)
			{
				this.bleSnapshotItems =  observation.getSnapShotItemList();
			}
			else if(observation.getSensorType() == SensorType.ST_MAGNETO)
			{
				this.magnetoSnapshotItems =  observation.getSnapShotItemList();
			}
		}
		prepareRSSIListAndStartDetection(trainedData, event);
	}


	/**
	 * Loads the site's stored snapshot and, for requests that are not server-triggered, replies
	 * early when it holds no sensors or no items. It stops when the live items are empty.
	 * Otherwise it builds the level "0" RSSI vector, logs it and hands over to testWithRSSIList.
	 */
	@SuppressWarnings("unchecked")
	private void prepareRSSIListAndStartDetection(TrainedData trainedData, Event event)
	{
		DetectionCalculationEvent  calculationEvent = (DetectionCalculationEvent)event;
		
		String siteName = calculationEvent.getSiteName();
		PersistenceHandler persistenceHandler = new PersistenceHandler(DataStore.StoreType.FILE);
		persistenceHandler.setCompanyId(calculationEvent.getCompanyId());
		// Stored training data read by site name from the file store under the event's company id.
		Snapshot snapshot =  persistenceHandler.readSnapShot(siteName);
		String requestID = calculationEvent.getRequestID();
		// Only requests that are not server-triggered get these early replies, both flagged as
		// snapshot replies at level "0", and detection ends there.
		if(!calculationEvent.isSeverTrigger())
		{
			EventSender sender = (EventSender)calculationEvent.getSender();
			SnapshotItemManager snapshotItemManager = new SnapshotItemManager();
			// No stored sensors: the reply carries no location map and the snapshot flag is set.
			if(snapshot.getSensors() == null)
			{
				fileLogger.log(new String[] {"Downloading snapshot data"}, isServerTriggered);
				AlgorithmOutput output = new AlgorithmOutput();
				output.setCurrentSite(siteName);
				output.setLevel("0");
				output.setSnapshot(true);
				Gson gson = new Gson();
		        String outputString=gson.toJson(output);
				sender.reply(requestID, outputString);
				return;
			}
			else if(snapshot.getSensors()!=null && snapshotItemManager.getCombinedWifiBleMagnetoSnapshotItems(snapshot.getSensors()).isEmpty())
			{
				AlgorithmOutput output = new AlgorithmOutput();
				output.setCurrentSite(siteName);
				output.setLevel("0");
				output.setSnapshot(true);
				Map<String, Double> map = new HashMap<>();
				map.put("LOCATION_UNKNOWN",0.0);
				output.setLocationToProbabilityMap(map);
				Gson gson = new Gson();
		        String outputString=gson.toJson(output);
				sender.reply(requestID, outputString);
				return;
			}
		}
		List<SnapshotObservation> snapshotObservations = snapshot.getSensors();
		// The stored observations pass through TrainedData, and the getter's result is what the
		// rest of the method uses.
		trainedData.setReqdAccessPoints(snapshotObservations);
		List<SnapshotObservation> reqdAccessPoints = trainedData.getReqdAccessPoints();


		EventSender sender = (EventSender)calculationEvent.getSender();
		List<SensorType> sensorTypeList = calculationEvent.getSensorType();

		slfLogger.debug("********::Location Detection computation START::********"); 
		fileLogger.log(new String[] {"********::Location Detection computation START::********"}, isServerTriggered);
		SnapshotItemManager snapshotItemManager = new SnapshotItemManager();
		List<SnapshotItem> snapshotItemsFromExistingData = new ArrayList<SnapshotItem>();
		// Deduplicated training items, used only as the log header in logData.
		snapshotItemsFromExistingData.addAll(removeDuplicates(snapshotItemManager.getCombinedWifiBleMagnetoSnapshotItems(reqdAccessPoints)));
		
		// Live items from the fields set by testData, limited to the requested sensor types; only
		// their emptiness is checked.
		List<SnapshotItem> snapshotItems = getSnapshotItems(sensorTypeList);
		Iterator<SnapshotItem> snapshotItemIterator = snapshotItems.iterator();
		// With no live items, the reply is NO_SIGNALS_FOUND when a sender exists; otherwise
		// detection is only logged as stopped. It ends in both cases.
		if(!snapshotItemIterator.hasNext())
		{
			if(sender!=null)
			{
				fileLogger.log(new String[] {"********::No signals found, stopping detection !!!::********"}, isServerTriggered);
				slfLogger.error("No signals found, stopping detection !!!");
				sender.reply(requestID, NO_SIGNALS_FOUND);
			}
			else
			{
				slfLogger.error("Register callback to get location detection info.");
				fileLogger.log(new String[] {"********::Register callback to get location detection info.::********"}, isServerTriggered);
				slfLogger.error("No signals found, stopping detection !!!");
			}
			return;
		}
		
		List<SnapshotObservation> snapshotObservationList = calculationEvent.getSnapshotObservationList();
		
		// Level "0" vector with no cluster name, built by the persistence handler from the live
		// observations. Its positions are compared index by index with the level "0" centroids.
		double testRSSIValues[] = persistenceHandler.getFilteredRSSIArray(siteName, "0", null, snapshotObservationList);
		// Pairs the i-th deduplicated training id with the i-th RSSI value.
		logData(snapshotItemsFromExistingData, testRSSIValues);
		testWithRSSIList(event.getCompanyId(),requestID,siteName,sender,testRSSIValues, sensorTypeList ,snapshotObservationList ,calculationEvent);
	}

	
	
	/**
	 * Keeps the first item per trimmed source id and preserves order. For example, ids "a", " a",
	 * "b" give the items for "a" and "b". The contains check on a list makes this quadratic in the
	 * item count.
	 */
	private List<SnapshotItem> removeDuplicates(List<SnapshotItem> snapShotItems) {
		List<SnapshotItem> snapshotItems = new LinkedList<SnapshotItem>();
		List<String> tempStrings = new ArrayList<>();
		for(SnapshotItem snapshotItem: snapShotItems)
		{
			if(!tempStrings.contains(snapshotItem.getSourceId().trim()))
			{
				tempStrings.add(snapshotItem.getSourceId().trim());
				snapshotItems.add(snapshotItem);
			}
		}
		return snapshotItems;
	}
	
	/**
	 * Runs both levels. The nearest level "0" cluster picks which level "1" classifier and RSSI
	 * vector are loaded. The nearest subsite within it is passed to
	 * prepareLocationToProbabilityMap rather than replied directly.
	 */
	public void testWithRSSIList(String companyId,String requestID,String siteName,EventSender sender,double[] wifiRSSIList, List<SensorType> sensorTypeList ,List<SnapshotObservation> snapshotObservationList ,DetectionCalculationEvent calculationEvent)
	{
		
		PersistenceHandler persistenceHandler = new PersistenceHandler(DataStore.StoreType.FILE);
		persistenceHandler.setCompanyId(companyId);
		
		EuclideanDistance ed = new EuclideanDistance();
		
		// A blank classifier string means no local training: LOCATION_UNKNOWN is replied when
		// there is a sender, and the method stops.
		String arbitraryClusterClassifier = persistenceHandler.getClassifier(siteName, "0", null);
		// Keyed by distance, so firstEntry is the nearest cluster. Equal distances overwrite each
		// other, and the cluster iterated later wins.
		TreeMap<Double, String> closestArbitraryCluster = new TreeMap<Double, String>();
		if(arbitraryClusterClassifier.trim().isEmpty())
		{
			slfLogger.debug("No classifier data locally!");
			AlgorithmOutput output = new AlgorithmOutput();
			output.setCurrentSite(siteName);
			output.setLevel("0");
			output.setSnapshot(true);
			Map<String, Double> map = new HashMap<>();
			map.put("LOCATION_UNKNOWN",0.0);
			output.setLocationToProbabilityMap(map);
			Gson gson = new Gson();
	        String outputString = gson.toJson(output);
			if (sender != null) {
				sender.reply(requestID, outputString);
			}
			return;
		}
			
		Gson gson = new Gson();
		// Parsed into a raw map. The spectralClusterMean value is turned back into a string and
		// parsed again into cluster name to list of numbers, which Gson reads as Doubles.
		HashMap<String,Object> maparbitraryCluster = gson.fromJson(arbitraryClusterClassifier, HashMap.class);
		Map<String, ArrayList<Double>> mapOfArbitraryClusterMean = gson.fromJson(maparbitraryCluster.get("spectralClusterMean").toString(), HashMap.class);
		for(Entry<String, ArrayList<Double>> entry: mapOfArbitraryClusterMean.entrySet())
		{
			//find Cluster Centroid
			double centroidVector[] = new double[entry.getValue().size() - 3];  
			// Only the first size-3 values of a mean are compared. For example, a mean of 7 values
			// gives 4-element vectors, filled from the first 4 RSSI values; the RSSI array must be
			// at least that long.
			double testVector[] = new double[entry.getValue().size() - 3];
			for(int i=0; i< entry.getValue().size() -3 ; i++)
				centroidVector[i] =  entry.getValue().get(i);
			
			System.arraycopy(wifiRSSIList, 0, testVector, 0, entry.getValue().size() - 3);
			
			Double centroidDistance = ed.d(centroidVector, testVector);
			closestArbitraryCluster.put(centroidDistance, entry.getKey());										
		}
		String[] detectedArbitraryCluster = new String[1];
		detectedArbitraryCluster[0] = closestArbitraryCluster.firstEntry().getValue();
		
		// The level "1" classifier for the chosen cluster, mapping subsite name to its mean list.
		String jsonSubsite = persistenceHandler.getClassifier(siteName, "1", detectedArbitraryCluster[0]);
		HashMap<String,ArrayList<Double>> mapSubsite = gson.fromJson(jsonSubsite, HashMap.class);
		TreeMap<Double,String> closestSubsite = new TreeMap<Double,String>(); 
		// Replaces the level "0" vector with one filtered for level "1" and the chosen cluster.
		wifiRSSIList = persistenceHandler.getFilteredRSSIArray(siteName, "1", detectedArbitraryCluster[0], snapshotObservationList);
		for(Entry<String, ArrayList<Double>> entry: mapSubsite.entrySet())
		{
			//find Cluster Centroid
			double centroidVector[] = new double[entry.getValue().size() - 3];  
			double testVector[] = new double[entry.getValue().size() - 3];
			for(int i=0; i< entry.getValue().size()- 3; i++)
				centroidVector[i] =  entry.getValue().get(i);
			
			System.arraycopy(wifiRSSIList, 0, testVector, 0, entry.getValue().size()- 3);
			
			//Indexes where the test vector has no signal (-100)
			int[] indexes = findIndexOf(testVector);
			// Worked example: test [-60, -100, -70, -100] gives indexes [1, 3] and test [-60,
			// -70]. The same positions are taken from the centroid, so both stay equal in length.
			double[] test = removeItems(testVector, indexes);
			
			fileLogger.log(new String[] {"After removing test vector is::" + Arrays.toString(test)}, isServerTriggered);
			slfLogger.info("After removing test vector is:: {}", Arrays.toString(test));

			
			double[] centroid = removeItems(centroidVector, indexes);
			slfLogger.info("After removing centroid is:: {}", Arrays.toString(centroid));
			
			fileLogger.log(new String[] {"After removing centroid is::" + Arrays.toString(centroid)}, isServerTriggered);
			
			// The distance leaves out the positions with no signal.
			Double consideringDistance = ed.d(centroid, test);
			// Same tie rule as the cluster map: an equal distance replaces the earlier subsite.
			closestSubsite.put(consideringDistance, entry.getKey());
		}
		
		String[] detectedSubsite = new String[1];
		detectedSubsite[0] = closestSubsite.firstEntry().getValue();
		// The chosen subsite and its stored location names, as JSON, go both to
		// DetectedSubSiteLogs and to the file logger.
		Logger detectedSubSiteLogs = new Logger("DetectedSubSiteLogs");
		List<String> listOfLocations = persistenceHandler.getListOfSubsiteLocations(siteName, detectedArbitraryCluster[0], detectedSubsite[0]);
		detectedSubSiteLogs.log(new String[] {detectedSubsite[0],new GsonBuilder().create().toJson(listOfLocations),"\n"});
		fileLogger.log(new String[] {detectedSubsite[0],new GsonBuilder().create().toJson(listOfLocations),"\n"}, isServerTriggered);
		
		prepareLocationToProbabilityMap(requestID, siteName, sender,sensorTypeList, snapshotObservationList, detectedSubsite[0],calculationEvent);
		
		
	}
	/**
	 * Loads an SVM model from the site's regression data and replaces each -100 entry with a
	 * prediction from the other values. They are fed as nodes indexed 1 to n-1. For example, [-60,
	 * -100, -70] feeds (1, -60), (2, -70), and the prediction lands at index 1. The features come
	 * from the copy made before the loop, so earlier predictions are not reused. The input array
	 * is changed in place and returned.
	 */
	private double[] smoothenTheWifiList(double[] wifiRSSIList, PersistenceHandler persistenceHandler , String siteName)
	{
		String regressDataString = persistenceHandler.getRegressData(siteName);
		 svm_model svmModel = new GsonBuilder().create().fromJson(regressDataString, svm_model.class);
		
		List<Double> wifiData = new ArrayList<>();
		
		for(int i =0;i< wifiRSSIList.length ;i++)
		{
			wifiData.add(i , wifiRSSIList[i]);
		}
		
		for(int i=0; i< wifiRSSIList.length; i++)
		{
			if(wifiRSSIList[i] == -100)
			{
				List<Double> tempWifiData = new ArrayList<>(wifiData);
				tempWifiData.remove(i);
				svm_node regenerateWifi[] = new svm_node[tempWifiData.size()];
				int count = 0;
				for (Double tempWifiRSSI : tempWifiData)
				{
					regenerateWifi[count] = new svm_node();
					regenerateWifi[count].index = count + 1;
					regenerateWifi[count].value = tempWifiRSSI;
					count++;
					
				}
				double predictedValue = svm.svm_predict(svmModel, regenerateWifi);
				wifiRSSIList[i] = predictedValue;
				
			}
				
		}
		return wifiRSSIList;
	}

	/**
	 * Builds a one-entry map of subsite to 1.0, so sorting leaves it as is. It wraps the map in a
	 * DETECTION_RESP event that keeps the incoming server-trigger flag and receiver, and queues it
	 * on the lifecycle handler.
	 */
	private void prepareLocationToProbabilityMap(String requestID,String siteName,EventSender sender, List<SensorType> sensorTypeList , List<SnapshotObservation> snapshotObservationList ,String subsite, DetectionCalculationEvent previousCalculationEvent )
	{
		Map<String, Double> locationToProbabilityMap = new HashMap<>();
		locationToProbabilityMap.put(subsite, 1.0);
		locationToProbabilityMap = sortByComparator(locationToProbabilityMap);
		SubsiteDetectionCalculationEvent calculationEvent = new SubsiteDetectionCalculationEvent(requestID, EventType.DETECTION_RESP, sender, siteName, SubsiteSVMClassifier.class.getName(), snapshotObservationList, sensorTypeList, locationToProbabilityMap);
		calculationEvent.setSeverTrigger(previousCalculationEvent.isSeverTrigger());
		calculationEvent.setReceiver(previousCalculationEvent.getReceiver());
		AlgorithmLifeCycleHandler.getInstance().enqueue(requestID, calculationEvent, EventType.DETECTION_RESP, SubsiteSVMClassifier.class.getName());		
	}
	
	/**
	 * Sorts the caller's index array in place. Each removal shifts later elements left, so earlier
	 * removals are subtracted. For example, [a, b, c, d] with indexes {3, 1} removes position 1,
	 * then 3-1=2, leaving [a, c]. The int argument makes remove positional, not by value.
	 */
	public double[] removeItems(double[] values, int... indexes) {
        List<Double> list = new LinkedList<>();

        for (int i = 0; i < values.length; i++) {
            list.add(i, values[i]);
        }

        Arrays.sort(indexes);
        int count = 0;
        for (int index : indexes) {
            index -= count;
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
	  * Two passes: the first counts the exact -100 entries to size the array, and the second fills
	  * their positions in ascending order.
	  */
	 private int[] findIndexOf(double[] testVector) {
		 List<Double> testVectorList = new ArrayList<>();
		 int count = 0;
		 for(int i=0;i<testVector.length;i++)
		 {
			 testVectorList.add(i,testVector[i]);
			 if(testVector[i] == -100)
			 {
				 count ++ ;
			 }
		 }
		int[] indexes = new int[count];
		 count = 0;
		 for(int i=0;i<testVectorList.size();i++)
		 {
			 Double value = testVectorList.get(i);
			 if(value == -100.0)
			 {
				 indexes[count] = i;
				 count++;
			 }
		 }
		
		return indexes;
		
	}
	
	/**
	 * Location names stored for the site under the fingerprint approach, copied into a new list.
	 */
	public List<String> getLocationNames(String companyId,String siteName)
	{
		PersistenceHandler persistenceHandler = new PersistenceHandler(DataStore.StoreType.FILE);
		persistenceHandler.setCompanyId(companyId);
		return new ArrayList<>(persistenceHandler.getLocationNames(siteName, Approach.FINGERPRINT));
	}

	/**
	 * Orders entries by descending value in a LinkedHashMap. Collections.sort is stable, so equal
	 * values keep the input map's iteration order.
	 */
	private Map<String, Double> sortByComparator(Map<String, Double> unsortMap)
	{
		// Convert Map to List
		List<Map.Entry<String, Double>> list = new LinkedList<Map.Entry<String, Double>>(unsortMap.entrySet());
		// Sort list with comparator, to compare the Map values
		Collections.sort(list, new Comparator<Map.Entry<String, Double>>()
		{
			public int compare(Map.Entry<String, Double> o1, Map.Entry<String, Double> o2)
			{
				return o2.getValue().compareTo(o1.getValue());
			}
		});
		// Convert sorted map back to a Map
		Map<String, Double> sortedMap = new LinkedHashMap<String, Double>();
		for (Iterator<Map.Entry<String, Double>> it = list.iterator(); it.hasNext();)
		{
			Map.Entry<String, Double> entry = it.next();
			sortedMap.put(entry.getKey(), entry.getValue());
		}
		return sortedMap;
	}
	
	/**
	 * Items are concatenated in the order of the requested types, and a type listed twice adds its
	 * items twice.
	 */
	private List<SnapshotItem> getSnapshotItems(List<SensorType> sensorTypeList)
	{
		List<SnapshotItem> snapshotItems = new LinkedList<SnapshotItem>();
		for (SensorType sensorType : sensorTypeList)
		{
			// A requested type with no observation in the event adds nothing.
			if(sensorType == SensorType.ST_WIFI && this.wifiSnapshotItems != null)
			{
				snapshotItems.addAll(this.wifiSnapshotItems);
			}
			else if(sensorType == SensorType.ST_BLE && this.bleSnapshotItems != null)
			{
				snapshotItems.addAll(this.bleSnapshotItems);
			}
			else if(sensorType == SensorType.ST_MAGNETO && this.magnetoSnapshotItems != null)
			{
				snapshotItems.addAll(this.magnetoSnapshotItems);
			}
		}
		return snapshotItems;
	}
			
	
	/**
	 * The loop runs over the access point count and reads the RSSI value at the same index. Row
	 * entries past that count stay null.
	 */
	private void logData(List<SnapshotItem> testAccessPoints, double[] testRSSIValues) {
		String[] logAccessPoints = new String[testAccessPoints.size()];
		String[] logRSSIValues = new String[testRSSIValues.length];
		for(int i=0; i < testAccessPoints.size();i++)
		{
			logAccessPoints[i] = testAccessPoints.get(i).getSourceId();
			logRSSIValues[i]  = String.valueOf(testRSSIValues[i]);
		}
		logger.updateHeader(logAccessPoints);
		logger.log(logRSSIValues);
	}
}
