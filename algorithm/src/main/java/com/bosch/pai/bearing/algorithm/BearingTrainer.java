package com.bosch.pai.bearing.algorithm;

import com.bosch.pai.bearing.algorithm.distance.LevelTwoTrainer;
import com.bosch.pai.bearing.algorithm.event.TrainingCalculationEvent;
import com.bosch.pai.bearing.datamodel.apimodels.configuration.BearingConfiguration;
import com.bosch.pai.bearing.enums.EventType;
import com.bosch.pai.bearing.event.Event;
import com.bosch.pai.bearing.persistence.PersistenceHandler;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import libsvm.svm;
import libsvm.svm_model;
import libsvm.svm_node;
import libsvm.svm_parameter;
import libsvm.svm_problem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the main entry class for bearing training. All the training related activities will be triggered by this
 * class
 */
public class BearingTrainer implements Algorithm {

	/**
	 * Logger for this class
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(BearingTrainer.class);

	/**
	 * current folder for training
	 */
	private static final String currentPath = "." + File.separator + "logs" + File.separator;

	/**
	 * Logger to be used for this class
	 */
	private com.bosch.pai.bearing.logger.Logger fileLogger = null;

	/**
	 * is the training trigger is by server
	 */
	private Boolean isServerTriggered = false;

	/**
	 * fraction for training, testing and validation
	 */
	public static final double TRAINING_FRAC = 0.8, ALPHA = 0.005;

	/**
	 * executor for bearing trainer
	 */
	private static ExecutorService executorForTraining =
			Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());

	/**
	 * ArbitraryClustering.py path
	 */
	private String path = "";

	/**
	 * Constructor for this class
	 */
	public BearingTrainer() {
		// Registers for these event types so the lifecycle handler routes them to this class by
		// its class name.
		AlgorithmLifeCycleHandler.registerForEventType(
				new EventType[] { EventType.TRIGGER_ALGO, EventType.TRIGGER_TRAINING, EventType.TRIGGER_RETRAINING },
				BearingTrainer.class.getName());
	}

	@Override
	public synchronized void process(final Event event) {
		// A new file logger is created on every call, and the submitted task reads it through the
		// field.
		fileLogger = new com.bosch.pai.bearing.logger.Logger(currentPath, "bearing-logs");
		// Null and other event types are ignored without logging.
		if (event != null && event instanceof TrainingCalculationEvent) {
			final TrainingCalculationEvent calculationEvent = (TrainingCalculationEvent) event;
			isServerTriggered = calculationEvent.isServerTrigger();
			// Training runs on the shared fixed pool, one thread per processor, so process returns
			// before clustering finishes.
			final Runnable svmTrainRunnable = new Runnable() {

				@Override
				public void run() {
					startTraining(calculationEvent);
				}
			};
			executorForTraining.submit(svmTrainRunnable);
		}
	}

	/**
	 * Training class for bearing algorithm
	 *
	 * @param event
	 *            - TrainingCalculationEvent
	 */
	private void startTraining(final Event event) {
		if (event instanceof TrainingCalculationEvent) {
			final TrainingCalculationEvent trainingCalculationEvent = (TrainingCalculationEvent) event;

			// Clustering hands the event on to LevelTwoTrainer before this message is logged.
			createArbitraryClusters(trainingCalculationEvent);
			fileLogger.log(new String[] { "Starting Cell Hierarchy Generation" }, isServerTriggered);
		}
	}

	/**
	 * Method to create arbitrary clusters
	 *
	 * @param trainingCalculationEvent
	 */
	private void createArbitraryClusters(final TrainingCalculationEvent trainingCalculationEvent) {
		// Used as a raw prefix for both the script name and the site folder, so it must end with a
		// separator.
		path = trainingCalculationEvent.getArbitraryClusterPath();
		fileLogger.log(new String[] { "Arbitrary Cluster Path: ", path }, isServerTriggered);
		// Only server-triggered training runs the script; otherwise the event goes straight on
		// with null clusters.
		if (trainingCalculationEvent.isServerTrigger()) {
			fileLogger.log(new String[] { "Going to run Python script: ", path }, isServerTriggered);
			runPythonBasedSpectralClustering(trainingCalculationEvent);
		} else {
			triggerEvents(trainingCalculationEvent, null);
		}
	}

	/**
	 * smoothens the crude fingerprint by trying to build a SVR from each of the index of the
	 * {@link BearingTrainer#accumulateFingerPrint(TrainingCalculationEvent)} Map
	 *
	 * @param trainingCalculationEvent
	 *            - trainingCalculationEvent
	 */
	private void smoothensWifiFingerprint(final TrainingCalculationEvent trainingCalculationEvent) {

		final Map<String, List<Double>> accumulatedFingerPrint = accumulateFingerPrint(trainingCalculationEvent);
		final String trainSVRModels = trainSVRModel(accumulatedFingerPrint);

		try {
			final PrintWriter writer = new PrintWriter("D://Test-svr-size.txt", "UTF-8");
			writer.println(trainSVRModels);
			writer.close();
		} catch (final IOException e) {
			LOGGER.error("Error closing IO", e);
		}

		final PersistenceHandler handler = new PersistenceHandler(Util.INSTANCE.getStoreType());
		handler.setCompanyId(trainingCalculationEvent.getCompanyId());
		handler.saveRegressData(trainingCalculationEvent.getSiteName(), trainSVRModels);
		final Date dateEnd = new Date();
		final SimpleDateFormat formatterEnd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
		final String currentDateEnd = formatterEnd.format(dateEnd);
		LOGGER.debug("After the prediction process: " + currentDateEnd);
	}

	/**
	 * to generate a random number between two numbers
	 *
	 * @param min
	 *            - min value
	 * @param max
	 *            - max value
	 * @return int random number between min and max
	 */
	public static int getRandomNumberBetween(final int min, final int max) {
		final SecureRandom random = new SecureRandom();
		// nextInt throws IllegalArgumentException unless max > min. The result lies in [min, max -
		// 1] with min remapped to min + 1. For example, min 2 and max 6 give nextInt(4) + 2, which
		// is 2..5 and becomes 3..5. With max = min + 1 the result is always max.
		final int randomNumber = random.nextInt(max - min) + min;
		if (randomNumber == min) {
			// Since the random generator includes bottom endpoint.
			return min + 1;
		}
		return randomNumber;
	}

	/**
	 * train a SVR model on the supplied data
	 *
	 * @param accumulatedFingerPrint
	 *            - data
	 * @return serialized model
	 */
	private String trainSVRModel(final Map<String, List<Double>> accumulatedFingerPrint) {
		// Throws NoSuchElementException on an empty map.
		final Map.Entry<String, List<Double>> firstEntry = accumulatedFingerPrint.entrySet().iterator().next();
		// Assumes every list is as long as the first one. For example, 3 MACs with 10 values each
		// give 30 labels. A longer later list overruns labels.
		final int sizeOfLabels = firstEntry.getValue().size() * accumulatedFingerPrint.size();

		final double[] labels = new double[sizeOfLabels];
		final double[][] train = new double[sizeOfLabels][accumulatedFingerPrint.size()];

		int countLabel = 0;

		for (final Map.Entry<String, List<Double>> macEntry : accumulatedFingerPrint.entrySet()) {
			final List<Double> labelRssiValues = macEntry.getValue();
			for (final Double rssi : labelRssiValues) {
				labels[countLabel] = rssi;
				countLabel++;
			}
			// A copy, so removing the current MAC leaves the caller's map intact while the
			// remaining MACs act as features.
			final Map<String, List<Double>> tempAccumulatedFingerPrint = new HashMap<>(accumulatedFingerPrint);
			tempAccumulatedFingerPrint.remove(macEntry.getKey());
			int count = 0;
			for (final Map.Entry<String, List<Double>> otherMacEntry : tempAccumulatedFingerPrint.entrySet()) {
				final List<Double> rssiValues = otherMacEntry.getValue();
				int countInner = 0;
				for (final Double rssi : rssiValues) {
					train[countInner][count] = rssi;
					countInner++;
				}
				count++;
			}
		}
		final svm_parameter svmParameter = createSVRParameters();
		final svm_problem svmProblem = new svm_problem();
		svmProblem.l = accumulatedFingerPrint.size();
		svmProblem.y = new double[labels.length];
		svmProblem.x = new svm_node[train.length][accumulatedFingerPrint.size()];

		// populate the labels vector with each entry
		for (int i = 0; i < labels.length; i++) {
			svmProblem.y[i] = labels[i];
		}

		// populate the data matrix, rows correspond to each training vector
		// and columns correspond to each feature
		for (int i = 0; i < train.length; i++) {
			for (int j = 0; j < accumulatedFingerPrint.size(); j++) {
				svmProblem.x[i][j] = new svm_node();
				// libsvm feature indices are 1-based.
				svmProblem.x[i][j].index = j + 1;
				svmProblem.x[i][j].value = train[i][j];
			}
		}
		svm_model svmModel = null;
		try {
			svmModel = svm.svm_train(svmProblem, svmParameter);
		} catch (final Exception ex) {
			LOGGER.error("Error training samples", ex);
		}
		// If training throws, the model stays null and Gson writes "null".
		return new GsonBuilder().create().toJson(svmModel);
	}

	/**
	 * method to create parameters for SVR
	 *
	 * @return svm parameters
	 */
	private svm_parameter createSVRParameters() {
		final svm_parameter svmParam = new svm_parameter();
		// RBF ignores degree and coef0. eps is libsvm's stopping tolerance, and the loss width p
		// is not set here.
		svmParam.svm_type = svm_parameter.EPSILON_SVR;
		svmParam.kernel_type = svm_parameter.RBF;
		svmParam.cache_size = 200;
		svmParam.coef0 = 0;
		svmParam.degree = 3;
		svmParam.eps = 0.2;
		svmParam.C = 1;
		svmParam.gamma = 0.1;
		svmParam.shrinking = 1;
		svmParam.nr_weight = 2;
		svmParam.probability = 0;
		return svmParam;
	}

	/**
	 * For each MAC address in the site, collects the RSSI values recorded at all of the training locations into a
	 * single list.
	 *
	 * @param trainingCalculationEvent
	 *            - event
	 * @return map with the accumulated fingerprint
	 */
	private Map<String, List<Double>> accumulateFingerPrint(final TrainingCalculationEvent trainingCalculationEvent) {
		final String siteName = trainingCalculationEvent.getSiteName();
		final PersistenceHandler persistenceHandler = new PersistenceHandler(Util.INSTANCE.getStoreType());
		persistenceHandler.setCompanyId(trainingCalculationEvent.getCompanyId());
		final Set<String> locationNames = persistenceHandler.getLocationNames(siteName,
				BearingConfiguration.Approach.THRESHOLDING);

		// Values for one MAC are appended in location order, so list lengths differ when a MAC is
		// missing at some locations.
		final Map<String, List<Double>> macaddressToRSSI = new HashMap<>();
		for (final String location : locationNames) {
			final Map<String, double[]> fingerPrint = persistenceHandler.readLocationFingerPrintData(siteName, location);
			for (final Map.Entry<String, double[]> currentFingerPrint : fingerPrint.entrySet()) {
				if (macaddressToRSSI.containsKey(currentFingerPrint.getKey())) {
					final List<Double> rssiValues = macaddressToRSSI.get(currentFingerPrint.getKey());
					for (int i = 0; i < currentFingerPrint.getValue().length; i++) {
						rssiValues.add(currentFingerPrint.getValue()[i]);
					}
					macaddressToRSSI.put(currentFingerPrint.getKey(), rssiValues);
				} else {
					final List<Double> rssiValues = new ArrayList<>();
					for (int i = 0; i < currentFingerPrint.getValue().length; i++) {
						rssiValues.add(currentFingerPrint.getValue()[i]);
					}
					macaddressToRSSI.put(currentFingerPrint.getKey(), rssiValues);
				}
			}
		}
		return macaddressToRSSI;
	}

	private void runPythonBasedSpectralClustering(final TrainingCalculationEvent trainingCalculationEvent) {

		System.out
				.println("************************************** Bearing Trainer ********************************************");
		LOGGER.info("Started running python script");
		String contentArbitraryClusters = null;
		final String command = trainingCalculationEvent.getInterpreter();
		try {

			// The site name becomes part of a path, so the canonical output folder must lie at or
			// below the script's folder. A name such as "../x" throws here, is caught below, and
			// still triggers events with null clusters.
			final File pythonOutputFolder =
					new File(path + trainingCalculationEvent.getSiteName() + File.separator);
			final File scriptFolder = new File(path + "ArbitraryClustering.py").getAbsoluteFile().getParentFile();
			if (!isInsideFolder(pythonOutputFolder, scriptFolder)) {
				throw new IOException("Invalid site name: " + trainingCalculationEvent.getSiteName());
			}
			// Returns false when the folder already exists; the result is only logged.
			final boolean isCreated = pythonOutputFolder.mkdirs();
			final String outputFolderPath = pythonOutputFolder.getPath() + File.separator;
			LOGGER.info("Folder created :: " + isCreated);
			// The array form passes each argument as-is, without shell parsing. The script
			// receives the cluster count, output folder, site and company in that order.
			// Output of an earlier run is removed first, so only this run's clusters are read. The
			// script's output goes to this process's own, so no pipe can fill up.
			new File(outputFolderPath + "cluster.txt").delete();
			final Process p =
					new ProcessBuilder(command, path + "ArbitraryClustering.py",
							trainingCalculationEvent.getNumberOfClusters().toString(), outputFolderPath,
							trainingCalculationEvent.getSiteName(), trainingCalculationEvent.getCompanyId()).inheritIO().start();
			// Blocks until the script exits. Its exit code is not read, so only the output files
			// decide what is saved.
			p.waitFor();
			fileLogger.log(new String[] { "************************** Checking if fileMean Exists ***********************" },
					isServerTriggered);
			final File fileMean = new File(outputFolderPath + "cluster_mean.txt");
			if (fileMean.exists()) {
				fileLogger.log(new String[] { fileMean.getAbsolutePath(),
						" exist at ", outputFolderPath },
						isServerTriggered);
				// Decoded with the platform default charset.
				final String content = new String(Files.readAllBytes(Paths.get(fileMean.getAbsolutePath())));
				try {
					fileLogger.log(new String[] { "is content empty ",
							String.valueOf(content.isEmpty()) }, isServerTriggered);
					if (!content.isEmpty()) {
						try {
							final PersistenceHandler handler = new PersistenceHandler(Util.INSTANCE.getStoreType());
							handler.setCompanyId(trainingCalculationEvent.getCompanyId());
							handler.saveSpectralClusterData(trainingCalculationEvent.getSiteName(), content);
							LOGGER.info("Python script executed successfully!");
							fileLogger.log(new String[] { "Save Spectral Cluster Data ", content },
									isServerTriggered);
						} catch (final Exception ex) {
							LOGGER.error("Error saving arbitrary clusters", ex);
						}
					}
					// Delete the spectral cluster file
					Files.delete(Paths.get(fileMean.getAbsolutePath()));
				} catch (final Exception ex) {
					LOGGER.error("Error saving arbitrary cluster", ex);
					fileLogger.log(new String[] { "Caught exception: ", ex.toString() }, isServerTriggered);
				}
			}
			final File clustersFile = new File(outputFolderPath + "cluster.txt");
			if (clustersFile.exists()) {
				contentArbitraryClusters = new String(Files.readAllBytes(Paths.get(clustersFile.getAbsolutePath())));
				fileLogger.log(new String[] { "Content Arbitrary Clusters", contentArbitraryClusters },
						isServerTriggered);
			}
		} catch (final IOException e) {
			LOGGER.error("IOException", e);
			fileLogger.log(new String[] { "Caught exception: ", e.toString() }, isServerTriggered);
		} catch (final InterruptedException e) {
			LOGGER.trace("BearingTrainer interrupted!!");
			Thread.currentThread().interrupt();
		}
		// Always reached. content is null when cluster.txt is absent or any step above failed.
		triggerEvents(trainingCalculationEvent, contentArbitraryClusters);
	}

	/**
	 * checks that a folder is the base folder or lies below it
	 *
	 * @param folder
	 *            - folder to check
	 * @param base
	 *            - base folder
	 * @return true if the folder is inside the base folder
	 * @throws IOException
	 *             - if a path cannot be resolved
	 */
	private static boolean isInsideFolder(final File folder, final File base) throws IOException {
		final String basePath = base.getCanonicalPath();
		final String folderPath = folder.getCanonicalPath();
		// The trailing separator keeps "/a/bc" from counting as inside "/a/b".
		final String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return folderPath.equals(basePath) || folderPath.startsWith(basePrefix);
	}

	/**
	 * @param event
	 *            = Training calculation event
	 * @param content
	 *            arbitrary cluster content
	 */
	private void triggerEvents(final Event event, final String content) {
		// Callers pass only TrainingCalculationEvent. The same event object is modified and
		// enqueued as the response.
		final TrainingCalculationEvent trainingCalculationEvent = (TrainingCalculationEvent) event;
		trainingCalculationEvent.setEventType(EventType.TRAINING_RESP);
		trainingCalculationEvent.setDestinationAlgorithm(LevelTwoTrainer.class.getName());
		trainingCalculationEvent.setArbitraryClusters(content);
		fileLogger.log(new String[] { "Triggering LevelTwoTrainer " }, isServerTriggered);
		AlgorithmLifeCycleHandler.getInstance().enqueue(trainingCalculationEvent.getRequestID(),
				trainingCalculationEvent, EventType.TRAINING_RESP, LevelTwoTrainer.class.getName());
	}
}
