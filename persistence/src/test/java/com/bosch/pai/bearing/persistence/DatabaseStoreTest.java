/*
 * Runs PersistenceHandler in database mode against an in-memory MongoDB server on a free local
 * port. setUp points the MongoDBHelper singleton at that server, seeds one site, dbmall, with its
 * sensor, locations and GridFS fingerprint files, and only then creates the handler. The server,
 * handler and data are static and shared, so writes made by one test, such as the cell tree or
 * classifiers, stay visible to later tests. tearDown stops the server and deletes any dbmall
 * directory the export left in the working directory.
 */
package com.bosch.pai.bearing.persistence;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bosch.pai.bearing.dao.DbConnectionManager;
import com.bosch.pai.bearing.datamodel.apimodels.configuration.BearingConfiguration;
import com.bosch.pai.bearing.datamodel.bearingdatamodels.SvmClassifierData;
import com.bosch.pai.bearing.entity.Location;
import com.bosch.pai.bearing.entity.Sensor;
import com.bosch.pai.bearing.entity.Site;
import com.bosch.pai.bearing.entity.SnapShotItem;
import com.bosch.pai.bearing.entity.api.Entity;
import com.bosch.pai.bearing.persistence.datastore.DataStore;
import com.bosch.pai.bearing.persistence.util.MongoDBHelper;
import com.mongodb.client.gridfs.GridFSBuckets;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.data.mongodb.core.MongoOperations;

public class DatabaseStoreTest {

    private static MongoServer server;
    private static PersistenceHandler handler;
    private static MongoOperations operations;

    @BeforeClass
    public static void setUp() {
        server = new MongoServer(new MemoryBackend());
        // Port 0 lets the operating system choose a free port, which getLocalAddress then reports
        // for the connection manager.
        server.bind("127.0.0.1", 0);
        InetSocketAddress address = server.getLocalAddress();
        DbConnectionManager manager = new DbConnectionManager("127.0.0.1", address.getPort(), "bearing");
        // MongoDBHelper is a global singleton, so the connection and the Android platform set here
        // stay in place for the rest of the JVM.
        MongoDBHelper.getInstance().setDbConnectionManager(manager);
        MongoDBHelper.getInstance().setPlatform(Entity.Platform.ANDROID);
        operations = manager.getOperationInstance();
        // Seeding happens before the handler exists, so every test starts with the recorded site
        // already in the database.
        recordSite(operations, "dbmall");
        handler = new PersistenceHandler(DataStore.StoreType.DATABASE);
    }

    @AfterClass
    public static void tearDown() throws Exception {
        // The memory backend keeps nothing, so shutting down discards all test data.
        server.shutdownNow();
        File exported = new File("dbmall");
        if (exported.exists()) {
            try (java.util.stream.Stream<java.nio.file.Path> paths = Files.walk(exported.toPath())) {
                // Reverse order puts children before their parent directory, so each directory is
                // already empty when File.delete reaches it; delete does not remove a non-empty
                // directory.
                paths.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
            }
        }
    }

    /**
     * What the program that records sites keeps: a site, its WiFi sensor and two locations with
     * their fingerprint files.
     */
    private static void recordSite(MongoOperations operations, String siteName) {
        Site site = new Site();
        // Site id 1 with two floors; the first test expects 2 floors and fetchClusterData is
        // called with this id.
        site.setSiteId(1L);
        site.setSiteName(siteName);
        site.setNoOfFloors(2);
        operations.insert(site);

        Sensor sensor = new Sensor();
        sensor.setSensorId(21L);
        sensor.setSiteId(1L);
        sensor.setSensorType(BearingConfiguration.SensorType.ST_WIFI);
        sensor.setDetectionLevel(BearingConfiguration.DetectionLevel.INTERMEDIATE);
        List<SnapShotItem> items = new ArrayList<>();
        // Two WiFi source ids, each with one measured value, give the snapshot item count of 2
        // checked later.
        for (String sourceId : new String[]{"aa:01", "aa:02"}) {
            SnapShotItem item = new SnapShotItem();
            item.setSourceId(sourceId);
            item.setMeasuredValues(Collections.singletonList(-60.0));
            items.add(item);
        }
        sensor.setSnapShotItemList(items);
        operations.insert(sensor);

        // Each row holds a location name and its CSV: a header of S.NO and the source ids, then
        // one line per sample; for entrance, aa:01 reads -50 then -52.
        String[][] locations = {{"entrance", "S.NO,aa:01,aa:02\n1,-50,-70\n2,-52,-72\n"},
                {"exit", "S.NO,aa:01,aa:02\n1,-80,-40\n2,-82,-42\n"}};
        for (int i = 0; i < locations.length; i++) {
            // The row is copied to a local because the lambda below cannot capture the loop
            // counter i, which changes.
            String[] record = locations[i];
            Location location = new Location();
            location.setSiteId(1L);
            // Ids 11 and 12, so location 12 is exit.
            location.setLocationId(11L + i);
            location.setLocationName(locations[i][0]);
            location.setLocationDataFileName(locations[i][0] + ".csv");
            operations.insert(location);
            // The GridFS file name matches the location's data file name, which is what lets the
            // handler find each location's CSV.
            operations.execute(db -> GridFSBuckets.create(db).uploadFromStream(record[0] + ".csv",
                    new ByteArrayInputStream(record[1].getBytes(StandardCharsets.UTF_8))));
        }
    }

    @Test
    public void siteDataIsReadFromTheRecordedSite() {
        assertEquals(2, handler.readNumberOfFloorsForSite("dbmall"));
        assertEquals(new HashSet<>(Arrays.asList("entrance", "exit")),
                handler.getLocationNames("dbmall", BearingConfiguration.Approach.FINGERPRINT));
        // Location 12 is exit, and its CSV must come back exactly as uploaded.
        assertEquals("S.NO,aa:01,aa:02\n1,-80,-40\n2,-82,-42\n", handler.readLocationFingerPrintDataIos(12L));
        assertEquals(2, handler.readSnapShot("dbmall").getSensors().get(0).getSnapShotItemList().size());
    }

    @Test
    public void cellTreeIsBuiltAndExportedToFiles() throws Exception {
        // Writing back the snapshot just read gives the cell tree a snapshot to start from.
        handler.writeSnapShot("dbmall", handler.readSnapShot("dbmall"));
        handler.initializeCellLevelOne("dbmall");
        // The entrance CSV gives aa:01 the samples -50 and -52, in file order.
        assertArrayEquals(new double[]{-50, -52},
                handler.readLocationFingerPrintData("dbmall", "entrance").get("aa:01"), 0);

        handler.writeClassifiers("dbmall", new SvmClassifierData(new java.sql.Timestamp(0), "dbmall", "model",
                Arrays.asList("entrance", "exit")));
        assertEquals("model", handler.readClassifiers("dbmall").getClassifierData());

        // One cluster, named 0, that holds both locations and the single source id aa:01.
        handler.writeClusterData("dbmall", "0", Arrays.asList("entrance", "exit"), Collections.singletonList("aa:01"));
        // Saves a per-source mean for cluster 0; -81 is checked below in the exported classifier
        // file.
        handler.saveSubsiteMean("dbmall", "0", Collections.singletonMap("aa:01", new double[]{-51, -81}));

        // The asserts expect the site files at the top of the export directory and cluster 0 under
        // a 0-arbitrary folder, whose classifier holds the saved mean and whose snapshot holds
        // aa:01.
        File dir = handler.fetchClusterData(1L, "dbmall");
        assertTrue(new File(dir, "dbmall.snapshot").isFile());
        assertTrue(new String(Files.readAllBytes(new File(dir, "dbmall_classifier.classifier").toPath()))
                .contains("model"));
        assertTrue(new String(Files.readAllBytes(new File(dir, "0-arbitrary/0-arbitrary.classifier").toPath()))
                .contains("-81"));
        assertTrue(new String(Files.readAllBytes(new File(dir, "0-arbitrary/0-arbitrary.snapshot").toPath()))
                .contains("aa:01"));
    }

    @Test
    public void siteNamedByDigitsIsRebuiltInPlace() {
        // Site id 2 keeps it apart from the seeded site 1 in the shared database.
        Site site = new Site();
        site.setSiteId(2L);
        site.setSiteName("2024");
        operations.insert(site);
        // Calling this twice and then counting exactly one Cell named 2024 shows that the second
        // run rebuilds the cell instead of adding another.
        handler.initializeCellLevelOne("2024");
        handler.initializeCellLevelOne("2024");
        assertEquals(1, operations.count(org.springframework.data.mongodb.core.query.Query.query(
                org.springframework.data.mongodb.core.query.Criteria.where("cellName").is("2024")),
                com.bosch.pai.bearing.entity.featurespace.Cell.class));
    }
}
