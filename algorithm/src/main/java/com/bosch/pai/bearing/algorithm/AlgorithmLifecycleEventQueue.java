package com.bosch.pai.bearing.algorithm;

import com.bosch.pai.bearing.enums.EventType;
import com.bosch.pai.bearing.event.Event;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * When an event has been queued up by an algorithm, it would end up on the concurrent blocking queue,
 * which the sub-class handler picks up and works on.
 */
public abstract class AlgorithmLifecycleEventQueue extends Thread {

	private static final Logger LOGGER = LoggerFactory.getLogger(AlgorithmLifecycleEventQueue.class);
	/**
	 * The queue is unbounded, so put never waits for capacity. The subclass's run loop consumes
	 * it.
	 */
	protected BlockingQueue<IncomingEvent> queue = new LinkedBlockingQueue<>();

	/**
	 * Protected so that no one outside has access to this class.
	 * An incoming event holds the input that would be consumed by the destination algorithm.
	 */
	protected static class IncomingEvent {

		private String requestID;
		private String destinationAlgorithm;
		private Event serializedEvent;
		private EventType eventType;

		protected IncomingEvent(final String requestID, final Event serializedEvent, 
				final EventType eventType, final String destinationAlgorithm) {
			this.requestID = requestID;
			this.eventType = eventType;
			this.serializedEvent = serializedEvent;
			this.destinationAlgorithm = destinationAlgorithm;
		}

		public String getRequestID() {
			return this.requestID;
		}

		public String getDestinationAlgorithm() {
			return this.destinationAlgorithm;
		}

		public Event getSerializedEvent() {
			return this.serializedEvent;
		}

		public EventType getEventType() {
			return this.eventType;
		}

	}

	protected AlgorithmLifecycleEventQueue() {

	}

	/**
	 * This method needs to be over-ridden by the sub-class following their specific nature of process..
	 */
	@Override
	public void run() {
		// Subclasses override run to drain the queue. This default only logs and returns, which
		// ends the thread.
		LOGGER.info("Run definition is defined in its sub-class and hence not defined here");
	}

	/**
	 * The destination is the fully qualified class name matched against the handler's registration
	 * map. If the caller is interrupted, the event is not queued and the interrupt flag is
	 * restored.
	 */
	public void enqueue(final String requestID, final Event serializedEvent, final EventType eventType, final String destinationAlgorithm) {
		try {
			this.queue.put(new IncomingEvent(requestID, serializedEvent, eventType, destinationAlgorithm));
		} catch (final InterruptedException e) {
			LOGGER.trace("Thread interrupted!!");
			Thread.currentThread().interrupt();
		}
	}
}
