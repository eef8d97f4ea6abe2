/*
 * Runs PersistenceHandler in file mode, with configuration and storage in a new temporary folder
 * for each test, so no test sees another test's files. Util keeps the storage path and encryption
 * flag in static fields, so setUp sets both again before every test; one test turns encryption on
 * and relies on this reset. Two helpers build snapshot observations and snapshots for the tests to
 * write, append and read back.
 */
package com.bosch.pai.bearing.persistence;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bosch.pai.bearing.config.ConfigurationSettings;
import com.bosch.pai.bearing.datamodel.apimodels.configuration.BearingConfiguration;
import com.bosch.pai.bearing.datamodel.bearingdatamodels.Snapshot;
import com.bosch.pai.bearing.datamodel.bearingdatamodels.SnapshotItem;
import com.bosch.pai.bearing.datamodel.bearingdatamodels.SnapshotObservation;
import com.bosch.pai.bearing.datamodel.bearingdatamodels.SvmClassifierData;
import com.bosch.pai.bearing.persistence.datastore.DataStore;
import com.bosch.pai.bearing.persistence.util.PersistenceResult;
import com.bosch.pai.bearing.persistence.util.Util;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileStoreTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private PersistenceHandler handler;

    @Before
    public void setUp() throws Exception {
        ConfigurationSettings.setConfigFileLocation(folder.newFolder("config").getPath());
        // The trailing separator matters because paths are built by plain concatenation, e.g.
        // storage path + mall + separator + mall.svmt.
        Util.setInternalStoragePath(folder.newFolder("store").getPath() + File.separator);
        // Files are written as plain text unless a test turns encryption on itself.
        Util.setEncryptionEnabled(false);
        handler = new PersistenceHandler(DataStore.StoreType.FILE);
    }

    /**
     * Every source id gets the single measured value -60, the value under which the threshold test
     * later looks up its location.
     */
    static SnapshotObservation observation(BearingConfiguration.SensorType type, String... sourceIds) {
        SnapshotObservation observation = new SnapshotObservation();
        observation.setSensorType(type);
        observation.setDetectionLevel(BearingConfiguration.DetectionLevel.INTERMEDIATE);
        List<SnapshotItem> items = new java.util.ArrayList<>();
        for (String sourceId : sourceIds) {
            SnapshotItem item = new SnapshotItem();
            item.setSourceId(sourceId);
            item.setMeasuredValues(new double[]{-60});
            items.add(item);
        }
        observation.setSnapShotItemList(items);
        return observation;
    }

    /**
     * Fixed schema and document versions; only the floor count and the sensor list vary between
     * tests.
     */
    static Snapshot snapshot(int floors, SnapshotObservation... observations) {
        Snapshot snapshot = new Snapshot();
        snapshot.setSchemaVersion("1.0");
        snapshot.setDocVersion(1);
        snapshot.setNoOfFloors(floors);
        snapshot.setSensors(Arrays.asList(observations));
        return snapshot;
    }

    @Test
    public void siteSnapshotIsWrittenReadAppendedAndMapped() {
        assertEquals(PersistenceResult.RESULT_OK, handler.writeSnapShot("mall",
                snapshot(3, observation(BearingConfiguration.SensorType.ST_WIFI, "aa:01", "aa:02"))));
        // A second write for a site that already has a snapshot is expected to return
        // RESULT_CANCEL.
        assertEquals(PersistenceResult.RESULT_CANCEL, handler.writeSnapShot("mall", snapshot(1)));

        // Still 3, not 1, which shows the cancelled write changed nothing.
        assertEquals(3, handler.readNumberOfFloorsForSite("mall"));
        assertEquals(2, handler.readSnapShot("mall").getSensors().get(0).getSnapShotItemList().size());
        assertEquals(Collections.singleton("mall"), handler.getSiteNames());

        // Appending a BLE observation adds a second sensor beside the WiFi one.
        assertEquals(PersistenceResult.RESULT_OK, handler.appendSnapshotObservations("mall",
                Collections.singletonList(observation(BearingConfiguration.SensorType.ST_BLE, "be:01"))));
        assertEquals(2, handler.readSnapShot("mall").getSensors().size());
        // Maps each source id to the set of sites it appears in, for ids from the first write and
        // from the append alike.
        Map<String, java.util.Set<String>> sourceIdMap = handler.readSourceIdMap();
        assertEquals(Collections.singleton("mall"), sourceIdMap.get("aa:01"));
        assertEquals(Collections.singleton("mall"), sourceIdMap.get("be:01"));
    }

    @Test
    public void locationFingerprintIsCreatedAppendedAndRead() {
        handler.writeSnapShot("mall", snapshot(1, observation(BearingConfiguration.SensorType.ST_WIFI, "aa:01")));
        assertEquals(PersistenceResult.RESULT_OK, handler.createLocationDataSpace("mall", "entrance"));
        // Appended lines are a header followed by samples, the same layout as the CSV text written
        // for exit.
        handler.appendFingerPrintData("mall", "entrance", Arrays.asList("S.NO,aa:01,aa:02", "1,-50,-70", "2,-52,-72"));
        assertEquals(PersistenceResult.RESULT_OK, handler.writeLocationFingerPrintData("mall", "exit",
                "S.NO,aa:01,aa:02\n1,-80,-40\n"));

        Map<String, double[]> entrance = handler.readLocationFingerPrintData("mall", "entrance");
        // Column aa:01 of entrance holds the samples -50 and -52, in order.
        assertArrayEquals(new double[]{-50, -52}, entrance.get("aa:01"), 0);
        // Exit has one sample line, so aa:02 maps to a one-element array holding -40.
        assertArrayEquals(new double[]{-40}, handler.readLocationFingerPrintData("mall", "exit").get("aa:02"), 0);
        assertEquals(new java.util.HashSet<>(Arrays.asList("entrance", "exit")),
                handler.getLocationNames("mall", BearingConfiguration.Approach.FINGERPRINT));
    }

    @Test
    public void classifiersAreReadBackPlainAndEncrypted() throws Exception {
        SvmClassifierData classifierData = new SvmClassifierData(new java.sql.Timestamp(0), "mall", "model",
                Collections.singletonList("entrance"));
        assertEquals(PersistenceResult.RESULT_OK, handler.writeClassifiers("mall", classifierData));
        assertEquals("mall", handler.readClassifiers("mall").getSiteName());

        // The plain classifier file written above, under the site folder in storage.
        File plain = new File(Util.getStoragePath() + "mall" + File.separator + "mall.svmt");
        Util.encrypt(plain, new File(plain.getPath() + ".encrypted"));
        // With the plain file gone and encryption on, the read can only succeed from the
        // .encrypted copy.
        assertTrue(plain.delete());
        Util.setEncryptionEnabled(true);
        assertEquals("mall", handler.readClassifiers("mall").getSiteName());
    }

    @Test
    public void regressionDataIsReadWhereItIsSaved() {
        handler.saveRegressData("mall", "{\"a\":1}");
        // Compared after trim, so trailing whitespace in the stored text does not fail the test.
        assertEquals("{\"a\":1}", handler.getRegressData("mall").trim());
    }

    @Test
    public void thresholdDataAndItsSourceIdMapAreStored() {
        assertEquals(PersistenceResult.RESULT_OK, handler.createThresholdDataStorage("mall", "door"));
        assertEquals(PersistenceResult.RESULT_OK, handler.writeToThresholdDataStorage("mall", "door",
                Collections.singletonList(observation(BearingConfiguration.SensorType.ST_BLE, "be:01"))));

        assertEquals("be:01", handler.readLocationThreshData("mall", "door").get(0).getSnapShotItemList()
                .get(0).getSourceId());
        // The threshold map goes from source id to measured value to location names; -60 comes
        // from the observation helper.
        assertEquals(Collections.singletonList("door"), handler.readThreshSourceIdMap("mall").get("be:01").get(-60.0));
    }

    @Test
    public void siteIsRenamedAndDeleted() {
        // A site name with a space and parentheses checks that such names survive the rename.
        handler.writeSnapShot("mall (east)", snapshot(1, observation(BearingConfiguration.SensorType.ST_WIFI, "aa:01")));
        assertTrue(handler.renameSite("mall (east)", "plaza"));
        assertEquals(Collections.singleton("plaza"), handler.getSiteNames());
        assertEquals(1, handler.readSnapShot("plaza").getSensors().size());
        // The rename has to move the source id map entry to the new site name too.
        assertEquals(Collections.singleton("plaza"), handler.readSourceIdMap().get("aa:01"));

        assertTrue(handler.deleteDataPersistenceSpace("plaza"));
        assertTrue(handler.getSiteNames().isEmpty());
        // Deleting the site also drops its source ids from the map.
        assertFalse(handler.readSourceIdMap().containsKey("aa:01"));
    }

    @Test
    public void subSiteStepsWithoutStoredDataEndQuietly() {
        handler.writeSnapShot("mall", snapshot(1, observation(BearingConfiguration.SensorType.ST_WIFI, "aa:01")));
        // With no cluster data stored, this update is expected to return RESULT_CANCEL, and the
        // sub site snapshot to be null.
        assertEquals(PersistenceResult.RESULT_CANCEL, handler.updateSnapshotDataAtLocation("0",
                Collections.singletonList("aa:01"), new String[]{"mall"}));
        assertEquals(null, handler.getSubSiteSnapshot("mall", "0"));
        // The test needs only that this returns without throwing, since entrance has no
        // fingerprint yet.
        handler.updateFingerprintDataAtLocation("mall", "entrance", new String[]{"mall", "0-arbitrary",
                DataStore.DataType.SITE_DATA.toString()});

        handler.writeLocationFingerPrintData("mall", "entrance", "S.NO,bb:09\n1,-50\n");
        handler.updateFingerprintDataAtLocation("mall", "entrance", new String[]{"mall",
                DataStore.DataType.SITE_DATA.toString()});
        // After the update, the fingerprint written just before is still read back unchanged.
        assertArrayEquals(new double[]{-50}, handler.readLocationFingerPrintData("mall", "entrance").get("bb:09"), 0);
    }
}
