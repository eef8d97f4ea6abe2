/*
 * Runs the Wi-Fi and magnetometer fingerprint chain through the lifecycle handler. A site with
 * four locations, two sensors and generated fingerprints is recorded in MongoDB, trained with the
 * DATABASE store and then scanned with the FILE store, and each reply is read from a
 * Dispatcher.Replies queue. The other tests feed degenerate input: a GPS-only site, a subsite with
 * its classifier data missing, and a two-location training expected to fail. Each must give
 * exactly one answer, which a short second poll returning null confirms. The handler is shared,
 * and the storage type and global internal storage path change mid-test, so cleanUp restores the
 * path and removes the folders and log reports a run leaves.
 */
package com.bosch.pai.bearing.algorithm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bosch.pai.bearing.algorithm.SupportVectorMachine.classification.SubsiteSVMClassifier;
import com.bosch.pai.bearing.algorithm.distance.LevelTwoTrainer;
import com.bosch.pai.bearing.algorithm.distance.OverlayCellDetection;
import com.bosch.pai.bearing.algorithm.distance.subsiteapselection.APSelection;
import com.bosch.pai.bearing.algorithm.event.AlgorithmOutput;
import com.bosch.pai.bearing.algorithm.event.DetectionCalculationEvent;
import com.bosch.pai.bearing.algorithm.event.SubsiteDetectionCalculationEvent;
import com.bosch.pai.bearing.algorithm.event.TrainingCalculationEvent;
import com.bosch.pai.bearing.datamodel.apimodels.configuration.BearingConfiguration;
import com.bosch.pai.bearing.datamodel.apimodels.configuration.BearingConfiguration.SensorType;
import com.bosch.pai.bearing.entity.Sensor;
import com.bosch.pai.bearing.entity.Site;
import com.bosch.pai.bearing.entity.SnapShotItem;
import com.bosch.pai.bearing.enums.EventType;
import com.bosch.pai.bearing.persistence.PersistenceHandler;
import com.bosch.pai.bearing.persistence.datastore.DataStore;
import com.bosch.pai.bearing.persistence.util.MongoDBHelper;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.junit.After;
import org.junit.Test;
import org.springframework.data.mongodb.core.MongoOperations;

public class FingerprintChainTest {

    /**
     * Index l of LOCATIONS and index s of SOURCES line up: location l is loudest on source l.
     */
    private static final String[] LOCATIONS = {"atrium", "bakery", "cinema", "dock"};
    private static final String[] SOURCES = {"ap1", "ap2", "ap3", "ap4"};

    @After
    public void cleanUp() throws Exception {
        // The first test sets the internal storage path to "", so it is reset to the temporary
        // store for the tests that run after it.
        com.bosch.pai.bearing.persistence.util.Util.setInternalStoragePath(new File(Dispatcher.storage, "store").getPath() + File.separator);
        Dispatcher.delete(new File("fpmall"));
        Dispatcher.delete(new File("../stubs/fpmall"));
        Dispatcher.delete(new File("logs"));
        // listFiles returns null when the folder is missing or unreadable, hence the empty-array
        // fallback below.
        File[] reports = new File(com.bosch.pai.bearing.logger.Logger.LOG_REPORT_FOLDER).listFiles((dir, name) ->
                name.startsWith("DetectedSubSiteLogs") || name.startsWith("SubSiteDetectionInput"));
        for (File report : reports == null ? new File[0] : reports) {
            report.delete();
        }
    }

    /**
     * Location i hears source i strongly and the others weakly; the magnetometer differs too.
     */
    private static double[] signal(int location, Random noise) {
        // Indices 0 to 3 are the four sources: -60 for the matching one and -75 for the others.
        // Indices 4 to 6 are X, Y and Z. Every value gets unit Gaussian noise, so location 2
        // (cinema) gives about (-75, -75, -60, -75, 60, -20, 40).
        double[] values = new double[SOURCES.length + 3];
        for (int s = 0; s < SOURCES.length; s++) {
            values[s] = (s == location ? -60 : -75) + noise.nextGaussian();
        }
        values[4] = 30 * location + noise.nextGaussian();
        values[5] = -10 * location + noise.nextGaussian();
        values[6] = 40 + noise.nextGaussian();
        return values;
    }

    /**
     * Stores a sensor for site 7 at INTERMEDIATE detection level, where each listed source carries
     * a single measured value of -70.0.
     */
    private static void sensor(MongoOperations operations, long id, SensorType type, String... sourceIds) {
        Sensor sensor = new Sensor();
        sensor.setSensorId(id);
        sensor.setSiteId(7L);
        sensor.setSensorType(type);
        sensor.setDetectionLevel(BearingConfiguration.DetectionLevel.INTERMEDIATE);
        List<SnapShotItem> items = new ArrayList<>();
        for (String sourceId : sourceIds) {
            SnapShotItem item = new SnapShotItem();
            item.setSourceId(sourceId);
            item.setMeasuredValues(Arrays.asList(-70.0));
            items.add(item);
        }
        sensor.setSnapShotItemList(items);
        operations.insert(sensor);
    }

    private static void recordSite() {
        // The company id is set on the connection manager before operations are fetched, and the
        // test later reads data with the same id.
        MongoDBHelper.getInstance().getDbConnectionManager().setCompanyId("acme");
        MongoOperations operations = MongoDBHelper.getInstance().getDbConnectionManager().getOperationInstance();
        Site site = new Site();
        site.setSiteId(7L);
        site.setSiteName("fpmall");
        site.setNoOfFloors(1);
        operations.insert(site);
        sensor(operations, 71L, SensorType.ST_WIFI, SOURCES);
        sensor(operations, 72L, SensorType.ST_MAGNETO, "X", "Y", "Z");
        // Fixed seed 3 makes the fingerprints the same on every run. Each location gets 20 samples
        // under the header and the location id 70 + l, so 70 to 73.
        Random noise = new Random(3);
        for (int l = 0; l < LOCATIONS.length; l++) {
            StringBuilder csv = new StringBuilder("S.NO,ap1,ap2,ap3,ap4,X,Y,Z\n");
            for (int sample = 1; sample <= 20; sample++) {
                csv.append(sample);
                for (double value : signal(l, noise)) {
                    csv.append(',').append(value);
                }
                csv.append('\n');
            }
            Dispatcher.recordLocation(operations, 7L, 70L + l, LOCATIONS[l], csv.toString());
        }
    }

    /**
     * Needs at least four Wi-Fi ids and seven values. wifi[i] is paired with values[i] for i from
     * 0 to 3, and values 4 to 6 become the X, Y, Z magnetometer items.
     */
    private static DetectionCalculationEvent scan(Dispatcher.Replies replies, double[] values, String... wifi) {
        return new DetectionCalculationEvent("scan", EventType.TRIGGER_DETECTION, replies, "fpmall",
                OverlayCellDetection.class.getName(), Arrays.asList(
                Dispatcher.observation(SensorType.ST_WIFI, wifi[0], values[0], wifi[1], values[1], wifi[2], values[2],
                        wifi[3], values[3]),
                Dispatcher.observation(SensorType.ST_MAGNETO, "X", values[4], "Y", values[5], "Z", values[6])),
                Arrays.asList(SensorType.ST_WIFI, SensorType.ST_MAGNETO));
    }

    @Test
    public void trainedSiteDetectsTheScannedLocation() throws Exception {
        AlgorithmLifeCycleHandler handler = Dispatcher.start();
        // The database must be configured before recordSite, which writes through MongoDBHelper's
        // connection manager.
        Dispatcher.mongo();
        recordSite();
        PersistenceHandler database = new PersistenceHandler(DataStore.StoreType.DATABASE);
        database.setCompanyId("acme");
        database.initializeCellLevelOne("fpmall");

        Dispatcher.Replies replies = new Dispatcher.Replies();
        handler.setStorageType(DataStore.StoreType.DATABASE);
        // Trains all four locations of fpmall, with replies going to the same queue that the later
        // scans use.
        TrainingCalculationEvent training = new TrainingCalculationEvent("train", Arrays.asList(LOCATIONS), "fpmall",
                EventType.TRIGGER_TRAINING, BearingTrainer.class.getName(), replies, 2);
        training.setServerTrigger(true);
        training.setInterpreter("/usr/bin/python3");
        training.setArbitraryClusterPath(new File("../stubs").getCanonicalPath() + File.separator);
        training.setCompanyId("acme");
        handler.enqueue("train", training, EventType.TRIGGER_TRAINING, BearingTrainer.class.getName());
        // Training is expected to answer with the plain string "true".
        assertEquals("true", replies.next());

        // This Util is the class in this package, not persistence.util.Util, which this file
        // always writes out in full. The cinema CSV has a header plus 20 samples, so 21 rows.
        // Column 3 is ap3, cinema's strong source, so row 1 should be -60 within 5.
        List<String[]> rows = Util.INSTANCE.getLocationDataInCSVFormat("acme", "fpmall", "", "cinema");
        assertEquals(Arrays.asList("S.NO", "ap1", "ap2", "ap3", "ap4", "X", "Y", "Z"), Arrays.asList(rows.get(0)));
        assertEquals(21, rows.size());
        assertEquals(-60, Double.parseDouble(rows.get(1)[3]), 5);
        // atrium and bakery are loud on ap1 and ap2, so the later of those two must still rank
        // ahead of the earlier of ap3 and ap4.
        List<String> best = new APSelection().prepareTheBestListofAPs("acme", "fpmall", "", Arrays.asList("atrium", "bakery"));
        assertTrue(best.toString(), Math.max(best.indexOf("ap1"), best.indexOf("ap2"))
                < Math.min(best.indexOf("ap3"), best.indexOf("ap4")));

        assertTrue(database.prepareClusterDataFolder(7L));
        // From here on detection uses the FILE store with an empty internal storage path; cleanUp
        // restores the path.
        com.bosch.pai.bearing.persistence.util.Util.setInternalStoragePath("");
        handler.setStorageType(DataStore.StoreType.FILE);
        // Seed 11 feeds 33 scans: 30 from cinema and then 3 from atrium. Only scan 0 (cinema) and
        // scan 32 (atrium) are checked, so three atrium scans have to shift the answer after 30
        // cinema scans. Every reply is still read to keep the queue in step.
        Random noise = new Random(11);
        for (int i = 0; i < 33; i++) {
            handler.enqueue("scan", scan(replies, signal(i < 30 ? 2 : 0, noise), SOURCES), EventType.TRIGGER_DETECTION,
                    OverlayCellDetection.class.getName());
            Map<String, Double> probabilities = new Gson().fromJson(replies.next(), AlgorithmOutput.class)
                    .getLocationToProbabilityMap();
            // Takes the location with the highest probability from the reply's map.
            String mostProbable = Collections.max(probabilities.entrySet(), Map.Entry.comparingByValue()).getKey();
            if (i == 0 || i == 32) {
                assertEquals(i == 0 ? "cinema" : "atrium", mostProbable);
            }
        }

        // A Wi-Fi-only scan that hears just the unrecorded sources zz:01 and zz:02 is expected to
        // get the SITE_UNKNOWN answer.
        DetectionCalculationEvent elsewhere = new DetectionCalculationEvent("scan", EventType.TRIGGER_DETECTION,
                replies, "fpmall", OverlayCellDetection.class.getName(), Collections.singletonList(
                Dispatcher.observation(SensorType.ST_WIFI, "zz:01", -50, "zz:02", -60)), Collections.singletonList(SensorType.ST_WIFI));
        handler.enqueue("scan", elsewhere, EventType.TRIGGER_DETECTION, OverlayCellDetection.class.getName());
        assertEquals(SubsiteSVMClassifier.SITE_UNKNOWN, replies.next());
    }

    @Test
    public void siteWithoutSignalSourcesGetsOneUnknownAnswer() throws Exception {
        AlgorithmLifeCycleHandler handler = Dispatcher.start();
        handler.setStorageType(DataStore.StoreType.FILE);
        com.bosch.pai.bearing.datamodel.bearingdatamodels.Snapshot gpsOnly =
                new com.bosch.pai.bearing.datamodel.bearingdatamodels.Snapshot();
        // Site "fields" has a snapshot with only a GPS sensor and no Wi-Fi sources.
        gpsOnly.setSensors(Collections.singletonList(Dispatcher.observation(SensorType.ST_GPS, "gps", 1)));
        new PersistenceHandler(DataStore.StoreType.FILE).writeSnapShot("fields", gpsOnly);
        Dispatcher.Replies replies = new Dispatcher.Replies();
        DetectionCalculationEvent scan = new DetectionCalculationEvent("scan", EventType.TRIGGER_DETECTION, replies,
                "fields", OverlayCellDetection.class.getName(), Collections.singletonList(
                Dispatcher.observation(SensorType.ST_WIFI, "aa:01", -50)), Collections.singletonList(SensorType.ST_WIFI));
        handler.enqueue("scan", scan, EventType.TRIGGER_DETECTION, OverlayCellDetection.class.getName());

        AlgorithmOutput output = new Gson().fromJson(replies.next(), AlgorithmOutput.class);
        // The single reply must map LOCATION_UNKNOWN to 0.0, and the 2-second poll must find no
        // second reply.
        assertEquals(Collections.singletonMap("LOCATION_UNKNOWN", 0.0), output.getLocationToProbabilityMap());
        assertEquals(null, replies.next(2));
    }

    @Test
    public void subsiteWithoutItsClassifierIsAnsweredOnce() throws Exception {
        AlgorithmLifeCycleHandler handler = Dispatcher.start();
        handler.setStorageType(DataStore.StoreType.FILE);
        File site = new File(com.bosch.pai.bearing.persistence.util.Util.getStoragePath(), "svmmall");
        // mkdirs returns false if the folder already exists, so this assertion requires that no
        // earlier run left svmmall behind.
        assertTrue(site.mkdirs());
        java.nio.file.Files.write(new File(site, "svmmall_classifier.classifier").toPath(),
                "{\"spectralCluster\":{\"0\":{\"5\":[\"atrium\",\"bakery\"]}}}".getBytes());
        Dispatcher.Replies replies = new Dispatcher.Replies();
        // The event's map uses key "5", the same key as in the classifier JSON. The answer is
        // expected within 10 seconds, and then no second reply follows.
        SubsiteDetectionCalculationEvent scan = new SubsiteDetectionCalculationEvent("scan", EventType.DETECTION_RESP,
                replies, "svmmall", SubsiteSVMClassifier.class.getName(), Collections.singletonList(
                Dispatcher.observation(SensorType.ST_WIFI, "ap1", -60)), Collections.singletonList(SensorType.ST_WIFI),
                Collections.singletonMap("5", 100.0));
        handler.enqueue("scan", scan, EventType.DETECTION_RESP, SubsiteSVMClassifier.class.getName());
        assertEquals(SubsiteSVMClassifier.SITE_TRAIN_DATA_NOT_FOUND, replies.next(10));
        assertEquals(null, replies.next(2));
    }

    @Test
    public void subsiteTrainingThatFailsIsAnswered() throws Exception {
        AlgorithmLifeCycleHandler handler = Dispatcher.start();
        handler.setStorageType(DataStore.StoreType.FILE);
        PersistenceHandler files = new PersistenceHandler(DataStore.StoreType.FILE);
        // Two locations with two samples each and mirrored strong sources, ap1 for atrium and ap2
        // for bakery.
        files.writeLocationFingerPrintData("twoshop", "atrium", "S.NO,ap1,ap2\n1,-50,-80\n2,-52,-82\n");
        files.writeLocationFingerPrintData("twoshop", "bakery", "S.NO,ap1,ap2\n1,-80,-50\n2,-82,-52\n");
        Dispatcher.Replies replies = new Dispatcher.Replies();
        TrainingCalculationEvent training = new TrainingCalculationEvent("train", Arrays.asList("atrium", "bakery"),
                "twoshop", EventType.TRIGGER_TRAINING, LevelTwoTrainer.class.getName(), replies, 1);
        handler.enqueue("train", training, EventType.TRIGGER_TRAINING, LevelTwoTrainer.class.getName());
        // The failed training is expected to answer with "false" within 10 seconds instead of
        // staying silent.
        assertEquals("false", replies.next(10));
    }
}
