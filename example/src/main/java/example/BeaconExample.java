/*
 * Runs the threshold pipeline end to end in one process. It points configuration and storage at a
 * fresh temporary directory, starts the algorithm handler, stores a site snapshot listing both
 * beacons, enters one training location per beacon and then sends one detection scan. Every
 * request gets its reply through the same EventSender, which puts the text into a queue; main
 * waits on that queue after each request, so the steps run one after another.
 */
package example;

import com.bosch.pai.bearing.algorithm.AlgorithmLifeCycleHandler;
import com.bosch.pai.bearing.algorithm.Thresholding.detection.ThresholdDetection;
import com.bosch.pai.bearing.algorithm.Thresholding.training.ThresholdDataEntry;
import com.bosch.pai.bearing.algorithm.event.DetectionCalculationEvent;
import com.bosch.pai.bearing.algorithm.event.ThreshDataEntryAlgoEvent;
import com.bosch.pai.bearing.config.ConfigurationSettings;
import com.bosch.pai.bearing.datamodel.apimodels.configuration.BearingConfiguration.SensorType;
import com.bosch.pai.bearing.datamodel.bearingdatamodels.Snapshot;
import com.bosch.pai.bearing.datamodel.bearingdatamodels.SnapshotItem;
import com.bosch.pai.bearing.datamodel.bearingdatamodels.SnapshotObservation;
import com.bosch.pai.bearing.enums.EventType;
import com.bosch.pai.bearing.event.EventSender;
import com.bosch.pai.bearing.persistence.PersistenceHandler;
import com.bosch.pai.bearing.persistence.datastore.DataStore;
import com.bosch.pai.bearing.persistence.util.Util;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A caller of the positioning engine: a shop with two beacons, one location beside each, and a
 * scan taken near the door.
 */
public final class BeaconExample {

    /**
     * Filled by the sender lambda whenever the handler replies and drained by main; being a
     * blocking queue, it lets main wait for each reply.
     */
    private static final BlockingQueue<String> REPLIES = new LinkedBlockingQueue<>();

    private BeaconExample() {
    }

    public static void main(String[] args) throws Exception {
        File work = Files.createTempDirectory("bearing-example").toFile();
        ConfigurationSettings.setConfigFileLocation(new File(work, "config").getPath());
        Util.setInternalStoragePath(new File(work, "store").getPath() + File.separator);

        AlgorithmLifeCycleHandler handler = AlgorithmLifeCycleHandler.getInstance();
        handler.start();
        // Each reply is queued as "<requestID> -> <message>", so the printed line shows which
        // request it answers.
        EventSender sender = (requestID, message) -> REPLIES.add(requestID + " -> " + message);

        Snapshot snapshot = new Snapshot();
        // The site snapshot has one BLE observation with both beacons at -90.
        snapshot.setSensors(Collections.singletonList(ble("beacon-till", -90, "beacon-door", -90)));
        System.out.println("site snapshot stored: "
                + new PersistenceHandler(DataStore.StoreType.FILE).writeSnapShot("shop", snapshot));

        // Each location is trained on its own beacon at -65; enter waits for the first reply
        // before it sends the second request.
        enter(handler, sender, "till", ble("beacon-till", -65));
        enter(handler, sender, "door", ble("beacon-door", -65));

        // The scan's one observation has the door beacon stronger than the till beacon, -52
        // against -84.
        DetectionCalculationEvent scan = new DetectionCalculationEvent("scan-near-door", EventType.THRESH_DETECTION,
                sender, "shop", ThresholdDetection.class.getName(),
                Collections.singletonList(ble("beacon-door", -52, "beacon-till", -84)), null);
        handler.enqueue(scan.getRequestID(), scan, EventType.THRESH_DETECTION, ThresholdDetection.class.getName());
        // Waits up to 30 seconds; poll returns null on timeout, and that null is then printed.
        System.out.println(REPLIES.poll(30, TimeUnit.SECONDS));
        System.exit(0);
    }

    /**
     * Sends one training entry for site "shop" with request id "enter-<location>" and the
     * observation's items, then blocks up to 30 seconds for the reply and prints it.
     */
    private static void enter(AlgorithmLifeCycleHandler handler, EventSender sender, String location,
                              SnapshotObservation beacons) throws InterruptedException {
        ThreshDataEntryAlgoEvent event = new ThreshDataEntryAlgoEvent("enter-" + location,
                EventType.THRESH_DATA_ENTRY, sender, null);
        event.setSiteName("shop");
        event.setLocationName(location);
        event.setSnapshotItems(beacons.getSnapShotItemList());
        handler.enqueue(event.getRequestID(), event, EventType.THRESH_DATA_ENTRY, ThresholdDataEntry.class.getName());
        System.out.println(REPLIES.poll(30, TimeUnit.SECONDS));
    }

    /**
     * Takes source ids and readings in turn: ("beacon-door", -52, "beacon-till", -84) gives two
     * items holding one value each, -52.0 and -84.0. An odd count throws
     * ArrayIndexOutOfBoundsException at the missing reading, and an id that is not a String throws
     * ClassCastException.
     */
    private static SnapshotObservation ble(Object... idsAndValues) {
        List<SnapshotItem> items = new ArrayList<>();
        for (int i = 0; i < idsAndValues.length; i += 2) {
            SnapshotItem item = new SnapshotItem();
            item.setSourceId((String) idsAndValues[i]);
            item.setMeasuredValues(new double[]{((Number) idsAndValues[i + 1]).doubleValue()});
            items.add(item);
        }
        SnapshotObservation observation = new SnapshotObservation();
        observation.setSensorType(SensorType.ST_BLE);
        observation.setSnapShotItemList(items);
        return observation;
    }
}
