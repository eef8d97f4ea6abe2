/*
 * Runs magnetometer detection for MagnetoiOSDetectionEvent input: process hands the event to a
 * pool thread, which runs an external script in a child process and reports through the event's
 * receiver. The script reads test data from <model>/Test/<requestID>/ and writes
 * <model>/results_<requestID>.txt; both paths are first checked to lie inside the model directory.
 * When the script has ended, an existing results file is read, deleted with the test directory,
 * and its text is sent as SUCCESS; otherwise FAILURE is sent.
 */
package com.bosch.pai.bearing.algorithm;

import com.bosch.pai.bearing.algorithm.event.MagnetoiOSDetectionEvent;
import com.bosch.pai.bearing.enums.EventType;
import com.bosch.pai.bearing.event.Event;
import com.bosch.pai.bearing.event.EventReceiver;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BearingIOSDetector implements Algorithm {

	private static final Logger logger = LoggerFactory.getLogger(BearingIOSDetector.class);
	/**
	 * The pool belongs to the instance, and the handler builds a new instance per event, so each
	 * event gets its own pool sized to the processor count.
	 */
	private ExecutorService executorForTraining = Executors.newFixedThreadPool(
			Runtime.getRuntime().availableProcessors());
	private  final String testDataDirName = "Test";
	
	public BearingIOSDetector(){
		EventType[] eventType = new EventType[1];
		eventType[0] = EventType.TRIGGER_DETECTION;
		AlgorithmLifeCycleHandler.registerForEventType(eventType, BearingIOSDetector.class.getName());
	}
	
	@Override
	public void process(Event event) {
		System.out.print("Inside  process");
		if (event != null && event instanceof MagnetoiOSDetectionEvent) {
			final MagnetoiOSDetectionEvent iosCalculationEvent = (MagnetoiOSDetectionEvent) event;

			// The Thread serves only as a Runnable; the pool runs it and process returns at once.
			Thread ioDetectionThread = new Thread(new Runnable() {
				@Override
				public void run() {
					startDetection(iosCalculationEvent);
				}
			});
			executorForTraining.submit(ioDetectionThread);
		}
	}

	private void startDetection(MagnetoiOSDetectionEvent magnetoiOSDetectionEvent) {

		final String interpreter = magnetoiOSDetectionEvent.getInterpreter();
		final String pythonFilePath = magnetoiOSDetectionEvent.getTrainingScriptPath();
		final String modelFilePath = magnetoiOSDetectionEvent.getModelFilePath();
		final String requestSession = magnetoiOSDetectionEvent.getRequestID();
		final EventReceiver eventReceiver = magnetoiOSDetectionEvent.getEventReceiver();
		// Example: model path "/m" and request "r1" give "/m/Test/r1/" and "/m/results_r1.txt"
		// where the separator is "/".
		final String testDataDir = modelFilePath + File.separator + testDataDirName + File.separator
				+ requestSession + File.separator;
		final String resultsFilePath = modelFilePath + File.separator + "results" + "_"
				+ requestSession + ".txt";
		System.out.println("Model file path == "+modelFilePath);
		System.out.println("testFileDirPath =="+ testDataDir);
		System.out.println("resultsFileDirPath == "+resultsFilePath);

		// Example: request "../x" normalizes the test directory to "/m/x", which lies outside
		// "/m/Test", so FAILURE is sent before any process starts.
		if (!isInsideDirectory(modelFilePath + File.separator + testDataDirName, testDataDir)
				|| !isInsideDirectory(modelFilePath + File.separator, resultsFilePath)) {
			logger.error("Invalid request session for detection paths");
			eventReceiver.triggerWait(EventReceiver.Status.FAILURE, requestSession, "Invalid request session");
			return;
		}

		try {
			// The script name is appended directly to the script path, so that path must end in a
			// separator. The script receives the test dir, the model dir and the results file. Its
			// output goes to this process's own, so no pipe can fill up.
			Process p = new ProcessBuilder(interpreter, pythonFilePath + "detection-magnetometer.py", testDataDir,
					modelFilePath, resultsFilePath).inheritIO().start();

			// This pool thread blocks until the script exits; the exit value is only printed, and
			// the outcome depends only on whether the results file exists.
			p.waitFor();
			logger.debug("triggering file read after python algorthm scripting");
			System.out.println("triggering file read after python algorthm scripting");
			File resultFile = new File(resultsFilePath);

			System.out.println("Process information: Exit value= " + p.exitValue());
			System.out.println("Error streamLog: " + p.getErrorStream() + "Inputstream:" + p.getInputStream()
					+ "OutputStream:" + p.getOutputStream());

			System.out.println("Results file for :" + testDataDir
					+ "after execution:******************************************* Is results file is created :"
					+ resultFile.exists());
			// Without a results file, FAILURE is sent to the receiver.
			if (resultFile.exists()) {
				String locationListString = new String(Files.readAllBytes(Paths.get(resultFile.getAbsolutePath())));
				System.out.print("Location Results:" + locationListString);
				// Both deletions come before the SUCCESS call, so if deleting throws an
				// IOException, the catch below sends FAILURE instead.
				Files.delete(Paths.get(resultsFilePath));
				deleteDirectory(new File(testDataDir));
				logger.debug("sending out result on computation");
				System.out.print("sending out result on computation");
				eventReceiver.triggerWait(EventReceiver.Status.SUCCESS, requestSession, locationListString);

			} else {
				eventReceiver.triggerWait(EventReceiver.Status.FAILURE, requestSession, "No detection results");
			}

		} catch (InterruptedException | IOException e) {
			System.out.print("Exception happens on running script");
			logger.error("Error::", e);
			eventReceiver.triggerWait(EventReceiver.Status.FAILURE, requestSession, e.toString());
		}
	}

	/**
	 * Both paths are made absolute and normalized, so ".." segments resolve before the check;
	 * startsWith compares whole name elements, so "/m/Testing" does not count as inside "/m/Test";
	 * the base itself is excluded, and a path that cannot be parsed gives false.
	 */
	private static boolean isInsideDirectory(final String baseDir, final String target) {
		try {
			final Path base = Paths.get(baseDir).toAbsolutePath().normalize();
			final Path path = Paths.get(target).toAbsolutePath().normalize();
			return path.startsWith(base) && !path.equals(base);
		} catch (InvalidPathException e) {
			return false;
		}
	}

	/**
	 * Deletes depth first: plain files, then subdirectories by recursion, then the directory
	 * itself. Failed file deletes are only logged, and the result comes only from the last delete,
	 * so a missing path gives false. A plain file has no listing and is deleted directly.
	 */
	public static boolean deleteDirectory(File directory) {
		System.out.println("Is it a directory:" + directory.isDirectory() + "Does it exist? " + directory.exists());
		if (directory.exists()) {
			File[] files = directory.listFiles();
			if (null != files) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						deleteDirectory(files[i]);
					} else {
						System.out.println("deleting inner file!");
						boolean isDeleted = files[i].delete();
						logger.debug("Delete status :: " + isDeleted);
					}
				}
			}
		}
		return directory.delete();
	}
}
