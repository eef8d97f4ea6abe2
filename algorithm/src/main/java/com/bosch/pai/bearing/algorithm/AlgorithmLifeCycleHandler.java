/*
 * Routes queued events, on this one thread, to algorithm classes by name. The static register maps
 * a class name to the event types it accepts, and building the singleton fills it, because each
 * listed constructor calls registerForEventType. run takes each event from the inherited queue;
 * for six event types, triggerEvent checks the destination's registered types, and on a match
 * processIncomingEvent builds a fresh instance by reflection and calls process with the event.
 */
package com.bosch.pai.bearing.algorithm;

import com.bosch.pai.bearing.algorithm.SupportVectorMachine.classification.SubsiteSVMClassifier;
import com.bosch.pai.bearing.algorithm.Thresholding.detection.ThresholdDetection;
import com.bosch.pai.bearing.algorithm.Thresholding.training.ThresholdDataEntry;
import com.bosch.pai.bearing.algorithm.distance.LevelTwoTrainer;
import com.bosch.pai.bearing.algorithm.distance.OverlayCellDetection;
import com.bosch.pai.bearing.algorithm.sitedetection.SiteDetection;
import com.bosch.pai.bearing.enums.EventType;
import com.bosch.pai.bearing.persistence.datastore.DataStore;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AlgorithmLifeCycleHandler extends AlgorithmLifecycleEventQueue {

	private static final Logger LOGGER = LoggerFactory.getLogger(AlgorithmLifeCycleHandler.class);

	/**
	 * Keys are fully qualified class names, since processIncomingEvent passes the same string to
	 * Class.forName; registering a name again replaces its earlier array.
	 */
	private static final Map<String, EventType[]> register = new HashMap<>();
	private static volatile AlgorithmLifeCycleHandler instance;

	public static void registerForEventType(final EventType eventType[], final String algorithmName) {
		register.put(algorithmName, eventType);
	}

	/**
	 * The first call builds the handler, which also fills the register; later calls return that
	 * same object.
	 */
	public static AlgorithmLifeCycleHandler getInstance() {
		if (instance != null) {
			return instance;
		}

		instance = new AlgorithmLifeCycleHandler();

		return instance;
	}

	/**
	 * Constructing each algorithm is what registers it, because each constructor calls
	 * registerForEventType.
	 */
	private AlgorithmLifeCycleHandler() {
		/*
		 * Registration of various algorithms to the handler.
		 */
		new BearingTrainer();
		new OverlayCellDetection();
		new SubsiteSVMClassifier();
		new LevelTwoTrainer();
		new ThresholdDataEntry();
		new ThresholdDetection();

		new BearingIOSTrainer();
		new BearingIOSDetector();

		new SiteDetection();
	}

	/**
	 * Hands the store type to Util.INSTANCE; this class keeps no copy.
	 */
	public void setStorageType(final DataStore.StoreType storeTypeVal) {
		Util.INSTANCE.setStoreType(storeTypeVal);
	}

	@Override
	public void run() {
		while (true) {
			LOGGER.debug("*************" + " Started algorithm thread " + "*************");
			try {
				// Blocks until enqueue has put an event on the queue.
				final IncomingEvent incomingEvent = queue.take();
				final EventType eventType = incomingEvent.getEventType();
				LOGGER.debug("Incoming Event Type:: {}", eventType);
				LOGGER.debug("Recipient :: {}", incomingEvent.getDestinationAlgorithm());
				LOGGER.debug("serializedEvent :: {}", incomingEvent.getSerializedEvent());

				// Example: a TRIGGER_DETECTION event naming BearingIOSDetector is processed,
				// because that constructor registered TRIGGER_DETECTION; the same event naming
				// BearingIOSTrainer is dropped, since that class registered TRIGGER_ALGO,
				// TRIGGER_TRAINING and TRIGGER_RETRAINING.
				switch (eventType) {
				case TRIGGER_DETECTION:
					triggerEvent(incomingEvent, EventType.TRIGGER_DETECTION);
					break;
				case TRIGGER_TRAINING:
					triggerEvent(incomingEvent, EventType.TRIGGER_TRAINING);
					break;
				case DETECTION_RESP:
					triggerEvent(incomingEvent, EventType.DETECTION_RESP);
					break;
				case TRAINING_RESP:
					triggerEvent(incomingEvent, EventType.TRAINING_RESP);
					break;
				case THRESH_DETECTION:
					triggerEvent(incomingEvent, EventType.THRESH_DETECTION);
					break;
				case THRESH_DATA_ENTRY:
					triggerEvent(incomingEvent, EventType.THRESH_DATA_ENTRY);
					break;

				// Any other event type is dropped without a log line.
				default:
					continue;
				}
			} catch (InterruptedException e) {
				// The interrupt is consumed here, so the next take waits for an event again.
				LOGGER.trace("Thread interrupted!!");
			}
		}
	}

	private void triggerEvent(final IncomingEvent incomingEvent, final EventType eventType) {
		if (register.containsKey(incomingEvent.getDestinationAlgorithm())) {
			final EventType[] eventTypes = register.get(incomingEvent.getDestinationAlgorithm());
			// Each matching entry calls processIncomingEvent, so a type listed twice in one array
			// would process the event twice.
			for (final EventType eventType1 : eventTypes) {
				if (eventType1.equals(eventType)) {
					this.processIncomingEvent(incomingEvent);
				}
			}
		}
	}

	private void processIncomingEvent(final IncomingEvent incomingEvent) {
		final String destinationAlgorithm = incomingEvent.getDestinationAlgorithm();

		try {
			if (destinationAlgorithm == null) {
				return;
			}

			// Each event gets a new instance, so instance fields don't carry over between events
			// but static ones do; the constructor also runs registerForEventType again, putting
			// the same entry back.
			final Class<?> clazz = Class.forName(destinationAlgorithm);

			final Constructor<?> constructor = clazz.getConstructor();
			final Object object = constructor.newInstance();
			// An object that does not implement Algorithm is dropped without a log line.
			if (object instanceof Algorithm) {
				final Algorithm algorithm = (Algorithm) object;
				algorithm.process(incomingEvent.getSerializedEvent());
			}
		} catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException
				| InstantiationException | RuntimeException e) {
			// A failing event is logged, and the thread goes on with the next one.
			LOGGER.error("Exception Caught: ", e);
		}
	}
}
