/*
 * Tests that the handler started by Dispatcher delivers an event only when the enqueued type
 * matches the event's own type and the class name is known. They also check that the handler keeps
 * serving after an interrupt and after a failing event. Replies collects the answers, and site
 * detection with no observations or source ids answers SITE_UNKNOWN.
 */
package com.bosch.pai.bearing.algorithm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bosch.pai.bearing.algorithm.event.SiteDetectionEvent;
import com.bosch.pai.bearing.algorithm.sitedetection.SiteDetection;
import com.bosch.pai.bearing.enums.EventType;

import java.util.Collections;

import org.junit.Test;

public class AlgorithmLifeCycleHandlerTest {

    @Test
    public void eventReachesOnlyTheAlgorithmRegisteredForItsType() throws Exception {
        AlgorithmLifeCycleHandler handler = Dispatcher.start();
        Dispatcher.Replies replies = new Dispatcher.Replies();
        SiteDetectionEvent event = new SiteDetectionEvent("r", EventType.TRIGGER_DETECTION, replies);
        event.setObservedSnapshotObservations(Collections.emptyList());
        event.setSourceIdMap(Collections.emptyMap());

        // The type given here differs from the event's own, and the next call names an unknown
        // class, so neither may produce a reply.
        handler.enqueue("r", event, EventType.THRESH_DETECTION, SiteDetection.class.getName());
        handler.enqueue("r", event, EventType.TRIGGER_DETECTION, "com.example.Unknown");
        assertNull(replies.next(2));

        handler.enqueue("r", event, EventType.TRIGGER_DETECTION, SiteDetection.class.getName());
        assertEquals("SITE_UNKNOWN", replies.next());
    }

    @Test
    public void handlerGoesOnAfterAnInterruptAndAFailingEvent() throws Exception {
        AlgorithmLifeCycleHandler handler = Dispatcher.start();
        Dispatcher.Replies replies = new Dispatcher.Replies();
        SiteDetectionEvent event = new SiteDetectionEvent("r", EventType.TRIGGER_DETECTION, replies);
        event.setObservedSnapshotObservations(Collections.emptyList());
        event.setSourceIdMap(Collections.emptyMap());

        // Interrupting before any work shows the handler still accepts later enqueues.
        handler.interrupt();
        // A magneto event sent to SiteDetection is the failing one; the following event must still
        // be answered.
        handler.enqueue("r", new com.bosch.pai.bearing.algorithm.event.MagnetoiOSDetectionEvent("r",
                EventType.TRIGGER_DETECTION, replies), EventType.TRIGGER_DETECTION, SiteDetection.class.getName());
        handler.enqueue("r", event, EventType.TRIGGER_DETECTION, SiteDetection.class.getName());
        assertEquals("SITE_UNKNOWN", replies.next(10));
    }
}
