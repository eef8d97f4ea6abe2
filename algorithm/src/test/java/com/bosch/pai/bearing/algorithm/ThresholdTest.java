/*
 * Drives BLE threshold data entry and threshold detection for site "shop" through the shared
 * handler. setUp runs once for the class: it starts the handler and writes a snapshot listing
 * beacons be:01 and be:02, which the entries then name. Each test reads one reply per enqueued
 * event from its own Replies queue. This class deletes nothing it writes, so each test uses
 * location names of its own.
 */
package com.bosch.pai.bearing.algorithm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bosch.pai.bearing.algorithm.Thresholding.detection.ThresholdDetection;
import com.bosch.pai.bearing.algorithm.Thresholding.training.ThresholdDataEntry;
import com.bosch.pai.bearing.algorithm.event.DetectionCalculationEvent;
import com.bosch.pai.bearing.algorithm.event.ThreshDataEntryAlgoEvent;
import com.bosch.pai.bearing.datamodel.apimodels.configuration.BearingConfiguration.SensorType;
import com.bosch.pai.bearing.datamodel.bearingdatamodels.Snapshot;
import com.bosch.pai.bearing.enums.EventType;
import com.bosch.pai.bearing.persistence.PersistenceHandler;
import com.bosch.pai.bearing.persistence.datastore.DataStore;

import java.io.File;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

public class ThresholdTest {

    private static AlgorithmLifeCycleHandler handler;

    @BeforeClass
    public static void setUp() throws Exception {
        handler = Dispatcher.start();
        Snapshot snapshot = new Snapshot();
        snapshot.setSensors(Collections.singletonList(Dispatcher.observation(SensorType.ST_BLE, "be:01", -90, "be:02", -90)));
        new PersistenceHandler(DataStore.StoreType.FILE).writeSnapShot("shop", snapshot);
    }

    /**
     * The request id is "entry-" plus the location, and the beacon arguments are id, value pairs.
     * With no beacons the item list is empty. Returns the first reply, or null after 60 seconds.
     */
    private static String enter(Dispatcher.Replies replies, String location, Object... beacons) throws Exception {
        ThreshDataEntryAlgoEvent event = new ThreshDataEntryAlgoEvent("entry-" + location,
                EventType.THRESH_DATA_ENTRY, replies, null);
        event.setSiteName("shop");
        event.setLocationName(location);
        event.setSnapshotItems(Dispatcher.observation(SensorType.ST_BLE, beacons).getSnapShotItemList());
        handler.enqueue(event.getRequestID(), event, EventType.THRESH_DATA_ENTRY, ThresholdDataEntry.class.getName());
        return replies.next();
    }

    @Test
    public void beaconDataIsEnteredAndTheScanIsPlacedNearItsBeacon() throws Exception {
        Dispatcher.Replies replies = new Dispatcher.Replies();
        // till hears be:01 at -65 and door hears be:02 at -65.
        assertEquals("{\"code\":\"LOCATION_ADDED_SUCCESSFULLY\",\"success\":true}", enter(replies, "till", "be:01", -65));
        assertEquals("{\"code\":\"LOCATION_ADDED_SUCCESSFULLY\",\"success\":true}", enter(replies, "door", "be:02", -65));

        DetectionCalculationEvent scan = new DetectionCalculationEvent("scan", EventType.THRESH_DETECTION, replies,
                "shop", ThresholdDetection.class.getName(),
                Collections.singletonList(Dispatcher.observation(SensorType.ST_BLE, "be:02", -50, "be:01", -80)), null);
        handler.enqueue("scan", scan, EventType.THRESH_DETECTION, ThresholdDetection.class.getName());
        String reply = replies.next();
        assertTrue(reply, reply.contains("\"siteName\":\"shop\"") && reply.contains("\"locationToProbabilityMap\":{\"door\":-50.0}"));
    }

    @Test
    public void failedEntryKeepsTheLocationsFingerprint() throws Exception {
        PersistenceHandler persistenceHandler = new PersistenceHandler(DataStore.StoreType.FILE);
        // aisle already has a fingerprint file before an entry with no beacons is sent for it.
        persistenceHandler.writeLocationFingerPrintData("shop", "aisle", "S.NO,aa:01\n1,-50\n");
        Dispatcher.Replies replies = new Dispatcher.Replies();

        // Expected to fail, leaving the fingerprint in place and writing no threshold data file.
        assertEquals("{\"code\":\"INVALID_TRAINING_DATA_FOR_LOCATION\",\"success\":false}", enter(replies, "aisle"));
        assertTrue(persistenceHandler.readFingerPrintDataFile("shop", "aisle").exists());
        assertTrue(!persistenceHandler.readThreshDataForLocationFile("shop", "aisle").exists());
    }

    @Test
    public void enteringALocationAgainIsAnsweredOnce() throws Exception {
        Dispatcher.Replies replies = new Dispatcher.Replies();
        assertEquals("{\"code\":\"LOCATION_ADDED_SUCCESSFULLY\",\"success\":true}", enter(replies, "shelf", "be:01", -70));
        // A second entry for the same location is expected to fail, and the 2-second poll checks
        // that it is answered only once.
        String again = enter(replies, "shelf", "be:01", -60);
        assertTrue(again, again.endsWith("\"success\":false}"));
        assertEquals(null, replies.next(2));
    }
}
