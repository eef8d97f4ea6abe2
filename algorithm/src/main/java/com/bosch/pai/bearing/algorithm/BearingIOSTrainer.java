/*
 * Builds magnetometer models from MagnetoiOSTrainingEvent input on a shared pool thread. It clears
 * the site's file space, copies each location's fingerprint for each MAC key from the database
 * into file storage with its header line removed, and runs the training script for each MAC that
 * has more than one stored location, then checks for .pkl output. The first failure sends FAILURE
 * and stops the run; SUCCESS is sent after all MACs. The siteName and subSiteName fields link the
 * steps: they are set in accumulateFingerPrint and runPythonTrainingScript and read by
 * validateTraining.
 */
package com.bosch.pai.bearing.algorithm;

import com.bosch.pai.bearing.algorithm.event.MagnetoiOSTrainingEvent;
import com.bosch.pai.bearing.entity.api.Entity;
import com.bosch.pai.bearing.enums.EventType;
import com.bosch.pai.bearing.event.Event;
import com.bosch.pai.bearing.event.EventReceiver;
import com.bosch.pai.bearing.exception.BearingEntityNotFoundException;
import com.bosch.pai.bearing.persistence.PersistenceHandler;
import com.bosch.pai.bearing.persistence.datastore.DataStore;
import com.bosch.pai.bearing.persistence.util.MongoDBHelper;
import com.bosch.pai.bearing.persistence.util.PersistenceResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public  class  BearingIOSTrainer implements Algorithm {

	private final Logger logger = LoggerFactory.getLogger(BearingIOSTrainer.class);
	/**
	 * The pool is static, so all instances share it; this matters because the handler builds a new
	 * instance per event, and the pool limits how many trainings run at once to the processor
	 * count.
	 */
	private static ExecutorService executorForTraining = Executors.newFixedThreadPool(
			Runtime.getRuntime().availableProcessors());
	/**
	 * Set per event by accumulateFingerPrint and read later by validateTraining on the same pool
	 * thread.
	 */
	private String siteName;
	private String subSiteName;
	public BearingIOSTrainer() {
		EventType[] eventType = new EventType[3];
		eventType[0] = EventType.TRIGGER_ALGO;
		eventType[1] = EventType.TRIGGER_TRAINING;
		eventType[2] = EventType.TRIGGER_RETRAINING;
		AlgorithmLifeCycleHandler.registerForEventType(eventType, BearingIOSTrainer.class.getName());
	}

	@Override
	public synchronized void process(Event event) {
		System.out.print("Inside  process");
		if (event != null && event instanceof MagnetoiOSTrainingEvent) {
			final MagnetoiOSTrainingEvent calculationEvent = (MagnetoiOSTrainingEvent) event;

			Thread svmTrainThread = new Thread(new Runnable() {
				@Override
				public void run() {
					startTraining(calculationEvent);
				}
			});

			executorForTraining.submit(svmTrainThread);
		}
	}
	
	private void startTraining(final Event event) {

		System.out.print("startTraining");
		if (event instanceof MagnetoiOSTrainingEvent) {
			System.out.println("startTraining for BearingIOSTrainer");
			final MagnetoiOSTrainingEvent trainingCalculationEvent =(MagnetoiOSTrainingEvent) event;
			accumulateFingerPrint(trainingCalculationEvent);
		}
	}

	private void accumulateFingerPrint(MagnetoiOSTrainingEvent trainingCalculationEvent) {

		// Stores the site name in the field before the work starts, because validateTraining reads
		// it from there.
		siteName = trainingCalculationEvent.getSiteName();
		final Map<String, Set<String>> siteZoneMapping = trainingCalculationEvent.getSiteZoneMapping();
		Map<String, Long> locationsMap = trainingCalculationEvent.getLocationIdToNameMap();
		final Entity.Platform platform = trainingCalculationEvent.getPlatform();
		final String pythonInterpreter = trainingCalculationEvent.getPythonInterpreter();
		final String pythonPathForTraining = trainingCalculationEvent.getTrainingPythonPath();
		final String companyId = trainingCalculationEvent.getCompanyId();
		final EventReceiver eventReceiver =trainingCalculationEvent.getEventReceiver();
		final String requestID =trainingCalculationEvent.getRequestID();

		persistZoneMappingOnServerAndTriggerTraining(siteName,siteZoneMapping,locationsMap, pythonInterpreter, pythonPathForTraining,platform,
				companyId, eventReceiver, requestID);
	}

	private String trimHeaderFromFingerPrintData(final String fingerPrintStr){
		// Drops everything up to and including the first newline: "h1,h2\na,b\nc" becomes
		// "a,b\nc". With no newline, indexOf gives -1, so the start is 0 and the whole string is
		// returned.
		return fingerPrintStr.substring(fingerPrintStr.indexOf("\n") + 1, fingerPrintStr.length());
	}

	private boolean runPythonTrainingScript(final String siteName, final String subSiteName, final String pythonInterpreter,
			final String pythonScriptPath, final String requestId, final EventReceiver eventReceiver) {
		try {
			System.out.println("Triggering file structure creation for location:"+ subSiteName + "Site :"+siteName);
			final PersistenceHandler filePersistence = new PersistenceHandler(DataStore.StoreType.FILE);
			System.out.println("Interpreter: "+pythonInterpreter);
			System.out.println("TrainingScript: "+ pythonScriptPath+ "training-magnetometer.py");
			System.out.println("Site File path: "+ filePersistence.getServerFilePathForSite(siteName)+subSiteName);

			// The script takes one argument, the site's server path with the sub-site name
			// appended directly; the script name is likewise appended straight to the script path.
			ProcessBuilder builder = new ProcessBuilder(pythonInterpreter, 
					pythonScriptPath+ "training-magnetometer.py",
					filePersistence.getServerFilePathForSite(siteName)+ subSiteName);
			// Error output joins standard output, so reading one stream keeps both pipes drained.
			builder.redirectErrorStream(true);
			Process process = builder.start();
			BufferedReader bfr = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line = "";
			System.out.println("Running  new Python starts: "+line);
			// The first line is read and printed apart from the rest. Reading until null waits for
			// the script to close its output, which stands in for waiting on the process.
			line = bfr.readLine();
			System.out.println("First Line: "+ line);
			while ((line = bfr.readLine()) != null) {
				System.out.println("Python Output: " + line);
			}
			bfr.close();
			System.out.println("Python completes!!!");
			// validateTraining reads the sub-site from the field
			this.subSiteName = subSiteName;
			if (!validateTraining()) {
				eventReceiver.triggerWait(EventReceiver.Status.FAILURE, requestId, "Training error - no model file generated");
				return false;
			}
			return true;
		} catch (IOException e) {
			eventReceiver.triggerWait(EventReceiver.Status.FAILURE, requestId, e.toString());
			logger.error("Error",e);
			return false;
		}
	}
	/**
	 * Counts .pkl files in the sub-site directory and gives false when none exist.
	 */
	private boolean validateTraining(){
		System.out.print("Validating model files after python script!\n");
		final PersistenceHandler filePersistence = new PersistenceHandler(DataStore.StoreType.FILE);
		File file = new File(filePersistence.getServerFilePathForSite(siteName) + java.io.File.separator + subSiteName);
		// Gives true when the directory is missing or can't be listed; only an existing, listable
		// directory with no .pkl file gives false. For example, a directory holding only "a.csv"
		// and "b.csv" counts 0 and fails.
		if (file.exists()){
			File[] records = file.listFiles();
			String dirPath = file.getAbsolutePath();
			System.out.print("file:  "+ dirPath+"\n");
			if(records != null ){
				int modelFileCount = 0;
				for(File record: records){
					String recordName = record.getName();
					if(recordName.endsWith(".pkl")){
						modelFileCount++;
					}
				}
				if(modelFileCount==0){
					logger.debug("Training error - no model file generated");
					System.out.print("Validating model files after python script!\n");
					return false;
				}
			}
		}
		return true;
	}

	private void persistZoneMappingOnServerAndTriggerTraining(final String siteName,
			final Map<String, Set<String>> siteZoneMapping, final Map<String, Long> locationIdToNameMap,
			final String pythonInterpreter, final String pythonTrainingPath, final Entity.Platform platform,
			final String companyId, final EventReceiver eventReceiver, final String requestId) {

		// The platform is set on the shared MongoDBHelper instance before any fingerprint is read
		// in this method.
		MongoDBHelper.getInstance().setPlatform(platform);
		final PersistenceHandler persistenceHandler = new PersistenceHandler(DataStore.StoreType.DATABASE);
		persistenceHandler.setCompanyId(companyId);
		final PersistenceHandler filePersistence = new PersistenceHandler(DataStore.StoreType.FILE);

		// The site's existing files are removed before rewriting; the result is only printed, and
		// training goes on even when it is false.
		boolean existingSiteDelete = filePersistence.deleteDataPersistenceSpaceOnServer(siteName);
		System.out.println("Delete status for site model recreation on the server:"+ existingSiteDelete);

		// FAILURE is sent first, then the exception ends this pool task.
		if (siteZoneMapping.isEmpty()) {
			String error = "No valid zoneMapping created for the Site";
			eventReceiver.triggerWait(EventReceiver.Status.FAILURE, requestId, error);
			throw new BearingEntityNotFoundException(error);
		}

		for (final Map.Entry<String, Set<String>> macRecordMapping : siteZoneMapping.entrySet()) {
			// Example: key "AA:BB:CC" becomes "AA_BB_CC", which serves as the sub-site name for
			// file storage and the script.
			final String macAddressWithDash = macRecordMapping.getKey().replace(":", "_");
			final Set<String> locationSet = macRecordMapping.getValue();
			System.out.println("Triggering model creation for mac :"+macAddressWithDash );

			for (final String location : locationSet) {
				System.out.println("Trigger creation for location"+location );
				// The location is looked up in locationIdToNameMap, and the Long it maps to is
				// what gets passed to the reader.
				final String fingerPrintStr = persistenceHandler.readLocationFingerPrintDataIos(locationIdToNameMap.get(location));
				// An empty fingerprint sends FAILURE and throws; files already written for earlier
				// locations and MACs stay in place.
				if (fingerPrintStr.isEmpty()) {
					String errorLoc = "No location data exists for location: ";
					System.out.println("Err!!!!!!!!!!!No fingerPrint for location :"+location);
					eventReceiver.triggerWait(EventReceiver.Status.FAILURE, requestId, errorLoc);
					throw new BearingEntityNotFoundException(errorLoc + location);
				}
				final String fingerPrintStringWithoutHeader= trimHeaderFromFingerPrintData(fingerPrintStr);
				final PersistenceResult persistenceResult = filePersistence.writeiOSMagnetoTrainingData(siteName, macAddressWithDash, location,
						fingerPrintStringWithoutHeader);
				// A write failure sends FAILURE and ends the training.
				if (!persistenceResult.equals(PersistenceResult.RESULT_OK)) {
					eventReceiver.triggerWait(EventReceiver.Status.FAILURE, requestId, "Error in writing LocationMapping for location"+location);
					System.out.println("Err!!!!!!!!!!! Writing LocationMapping  location :"+location);
					return;
				}
			}
			
			// The count comes from file storage after the writes. A MAC with one location skips
			// the script and gets no model, yet sends no FAILURE: {L1} is skipped, while {L1, L2}
			// runs the script.
			final List<String> locationsOnMACAddress = filePersistence.getLocationsOnMACAddress(siteName, macAddressWithDash);
			if(locationsOnMACAddress.size()>1){
				System.out.println("Triggering pythonScript for MAC: "+macAddressWithDash);
				// A failed run has sent FAILURE and ends the training.
				if (!runPythonTrainingScript(siteName,macAddressWithDash,pythonInterpreter,pythonTrainingPath,requestId, eventReceiver)) {
					return;
				}
			}
		}
		// Reached only when no write failed and no script run reported FAILURE; the thrown
		// exceptions above also never reach this line.
		String success = "Successfully created and persisted Zone Mapping for the Site!";
		// SUCCESS is sent after all MACs, only when no write or script run reported FAILURE.
		eventReceiver.triggerWait(EventReceiver.Status.SUCCESS, requestId, success);

	}
}
