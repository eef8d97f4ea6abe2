/*
 * Runs the iOS magnetometer trainer and detector end to end through the shared lifecycle handler.
 * Locations are recorded in the in-process MongoDB with fingerprint CSVs, a training event is
 * enqueued, and its outcome is read from a Dispatcher.Results queue. Each enqueue is followed by
 * one results.next(), so replies stay matched to the event that caused them. Training has to come
 * first, because the detection events read the model folder that training writes. The failure
 * cases reuse the same handler and queue, and point the script paths at Dispatcher.storage, where
 * the assertions expect no usable script to be found.
 */
package com.bosch.pai.bearing.algorithm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bosch.pai.bearing.algorithm.event.MagnetoiOSDetectionEvent;
import com.bosch.pai.bearing.algorithm.event.MagnetoiOSTrainingEvent;
import com.bosch.pai.bearing.entity.api.Entity;
import com.bosch.pai.bearing.enums.EventType;
import com.bosch.pai.bearing.persistence.PersistenceHandler;
import com.bosch.pai.bearing.persistence.datastore.DataStore;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.springframework.data.mongodb.core.MongoOperations;

public class BearingIOSTest {

    /**
     * Folder under the working directory where the test expects the model for site "iosmall"; it
     * lies inside the BearingData tree that cleanUp removes.
     */
    private static final File SITE = new File("BearingData/DataStore/iosmall");

    /**
     * Removing BearingData after each test keeps a model written by one run from satisfying the
     * file check in the next.
     */
    @After
    public void cleanUp() throws Exception {
        Dispatcher.delete(new File("BearingData"));
    }

    /**
     * Builds a training event for site "iosmall" that reports to results. The location ids 51 to
     * 53 match the ids given to recordLocation. "east" (53) has no recorded location, and the
     * second test relies on that. The python path is the canonical ../stubs folder followed by a
     * separator.
     */
    private static MagnetoiOSTrainingEvent training(Dispatcher.Results results, Map<String, Set<String>> zones)
            throws Exception {
        MagnetoiOSTrainingEvent event = new MagnetoiOSTrainingEvent("train", EventType.TRIGGER_TRAINING, results,
                "iosmall", zones, BearingIOSTrainer.class.getName());
        Map<String, Long> locationIds = new HashMap<>();
        locationIds.put("north", 51L);
        locationIds.put("south", 52L);
        locationIds.put("east", 53L);
        event.setLocationIdToNameMap(locationIds);
        event.setPlatform(Entity.Platform.IOS);
        event.setPythonInterpreter("python3");
        event.setTrainingPythonPath(new File("../stubs").getCanonicalPath() + File.separator);
        return event;
    }

    @Test
    public void magnetometerModelIsTrainedAndDetectsTheScannedLocation() throws Exception {
        AlgorithmLifeCycleHandler handler = Dispatcher.start();
        MongoOperations operations = Dispatcher.mongo();
        // Site 5 gets two locations: north with three samples near (11, 20, 30), and south with
        // two samples near (-40, 5, 60).
        Dispatcher.recordLocation(operations, 5L, 51L, "north", "S.NO,mx,my,mz\n1,10,20,30\n2,11,21,31\n3,12,19,29\n");
        Dispatcher.recordLocation(operations, 5L, 52L, "south", "S.NO,mx,my,mz\n1,-40,5,60\n2,-41,6,61\n");
        Dispatcher.Results results = new Dispatcher.Results();

        handler.enqueue("train", training(results, Collections.singletonMap("aa:bb", new HashSet<>(
                Arrays.asList("north", "south")))), EventType.TRIGGER_TRAINING, BearingIOSTrainer.class.getName());
        // The whole "STATUS message" string must match, so a change to the success text breaks
        // this test.
        assertEquals("SUCCESS Successfully created and persisted Zone Mapping for the Site!", results.next());
        // The zone key "aa:bb" is expected on disk as the folder aa_bb, which is why the model
        // path uses an underscore.
        assertTrue(new File(SITE, "aa_bb/model.pkl").isFile());

        // Scan rows 1 and 3 lie close to south and row 2 close to north. The expected shares are
        // therefore south 2 of 3 (0.66...) and north 1 of 3 (0.33...).
        new PersistenceHandler(DataStore.StoreType.FILE).writeiOSMagnetoTestData("iosmall", "aa_bb", "scan1",
                "S.NO,mx,my,mz\n1,-39,5,59\n2,11,20,30\n3,-42,7,62\n");
        MagnetoiOSDetectionEvent detection = new MagnetoiOSDetectionEvent("scan1", EventType.TRIGGER_DETECTION, results);
        detection.setInterpreter("python3");
        detection.setTrainingScriptPath(new File("../stubs").getCanonicalPath() + File.separator);
        detection.setModelFilePath(new File(SITE, "aa_bb").getPath());
        handler.enqueue("scan1", detection, EventType.TRIGGER_DETECTION, BearingIOSDetector.class.getName());
        String result = results.next();
        // startsWith also checks that south is the first key of the JSON reply, not only its
        // value.
        assertTrue(result, result.startsWith("SUCCESS {\"south\": 0.66"));
        assertTrue(result, result.contains("\"north\": 0.33"));

        // The same detection event is reused with its script path moved to Dispatcher.storage. A
        // one-row scan is written over scan1, and the reply is expected to report no detection
        // results.
        detection.setTrainingScriptPath(Dispatcher.storage.getPath() + File.separator);
        new PersistenceHandler(DataStore.StoreType.FILE).writeiOSMagnetoTestData("iosmall", "aa_bb", "scan1",
                "S.NO,mx,my,mz\n1,-39,5,59\n");
        handler.enqueue("scan1", detection, EventType.TRIGGER_DETECTION, BearingIOSDetector.class.getName());
        assertEquals("FAILURE No detection results", results.next());
        // A fresh training event whose python path points at Dispatcher.storage is expected to
        // fail because no model file is produced.
        MagnetoiOSTrainingEvent noScript = training(results, Collections.singletonMap("aa:bb", new HashSet<>(
                Arrays.asList("north", "south"))));
        noScript.setTrainingPythonPath(Dispatcher.storage.getPath() + File.separator);
        handler.enqueue("train", noScript, EventType.TRIGGER_TRAINING, BearingIOSTrainer.class.getName());
        assertEquals("FAILURE Training error - no model file generated", results.next());
    }

    @Test
    public void emptyZoneMappingOrLocationWithoutDataFailsTraining() throws Exception {
        AlgorithmLifeCycleHandler handler = Dispatcher.start();
        // Called only so that MongoDBHelper is configured before training reads locations; the
        // returned operations object is not needed here.
        Dispatcher.mongo();
        Dispatcher.Results results = new Dispatcher.Results();
        handler.enqueue("train", training(results, Collections.emptyMap()), EventType.TRIGGER_TRAINING,
                BearingIOSTrainer.class.getName());
        // An empty zone map is expected to fail before any location is looked up.
        assertEquals("FAILURE No valid zoneMapping created for the Site", results.next());

        handler.enqueue("train", training(results, Collections.singletonMap("aa:cc", Collections.singleton("east"))),
                EventType.TRIGGER_TRAINING, BearingIOSTrainer.class.getName());
        // "east" has an id in the location map but was never recorded. The asserted message ends
        // with ": " and has nothing after it.
        assertEquals("FAILURE No location data exists for location: ", results.next());
    }
}
