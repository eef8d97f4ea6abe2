/*
 * Shared setup for the algorithm tests. It starts one lifecycle handler on a fresh temporary
 * storage folder and one in-memory MongoDB server on the loopback address. It also offers helpers
 * that seed locations and build sensor observations, and two queue-backed receivers that turn
 * asynchronous replies into blocking reads. start and mongo are synchronized and guarded by null
 * checks, so the first caller configures the global settings and later callers get the same
 * instances. As a result, test classes share state and must delete their own files. Replies are
 * read with a timeout, so a missing reply gives null instead of hanging.
 */
package com.bosch.pai.bearing.algorithm;

import com.bosch.pai.bearing.config.ConfigurationSettings;
import com.bosch.pai.bearing.dao.DbConnectionManager;
import com.bosch.pai.bearing.entity.Location;
import com.bosch.pai.bearing.entity.api.Entity;
import com.bosch.pai.bearing.persistence.util.MongoDBHelper;
import com.mongodb.client.gridfs.GridFSBuckets;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;
import com.bosch.pai.bearing.datamodel.apimodels.configuration.BearingConfiguration;
import com.bosch.pai.bearing.datamodel.bearingdatamodels.SnapshotItem;
import com.bosch.pai.bearing.datamodel.bearingdatamodels.SnapshotObservation;
import com.bosch.pai.bearing.event.EventReceiver;
import com.bosch.pai.bearing.event.EventSender;
import com.bosch.pai.bearing.persistence.util.Util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.springframework.data.mongodb.core.MongoOperations;

/**
 * The caller's side of the algorithms for tests: file storage in a fresh folder, the dispatcher
 * started once, and a sender that collects replies.
 */
public final class Dispatcher {

    /**
     * handler and mongoServer are created at most once and never reset, so every test class in the
     * run shares them.
     */
    private static AlgorithmLifeCycleHandler handler;
    private static MongoServer mongoServer;
    /**
     * Set by the first start() call and null before it; tests that read it must call start()
     * first.
     */
    public static File storage;

    private Dispatcher() {
    }

    /**
     * Storage, configuration and encryption settings are applied before the handler instance is
     * obtained and started, so they are already in place when it starts.
     */
    public static synchronized AlgorithmLifeCycleHandler start() throws IOException {
        if (handler == null) {
            storage = Files.createTempDirectory("bearing").toFile();
            // File.deleteOnExit removes a directory only if it is empty at exit, so files left
            // under config or store keep it in place.
            storage.deleteOnExit();
            ConfigurationSettings.setConfigFileLocation(new File(storage, "config").getPath());
            Util.setInternalStoragePath(new File(storage, "store").getPath() + File.separator);
            Util.setEncryptionEnabled(false);
            handler = AlgorithmLifeCycleHandler.getInstance();
            handler.start();
        }
        return handler;
    }

    /**
     * The MongoDB stand-in, started once in-process and handed to the DATABASE store.
     */
    public static synchronized MongoOperations mongo() {
        if (mongoServer == null) {
            mongoServer = new MongoServer(new MemoryBackend());
            // MONGODB_PORT fixes the port when it is set. The default 0 lets the OS pick a free
            // port, and the real port is read back from getLocalAddress, so the connection manager
            // always targets the bound server.
            mongoServer.bind("127.0.0.1", Integer.parseInt(System.getenv().getOrDefault("MONGODB_PORT", "0")));
            DbConnectionManager manager = new DbConnectionManager("127.0.0.1",
                    mongoServer.getLocalAddress().getPort(), "bearing");
            MongoDBHelper.getInstance().setDbConnectionManager(manager);
            // The helper is left on the ANDROID platform with database "bearing" for every later
            // caller.
            MongoDBHelper.getInstance().setPlatform(Entity.Platform.ANDROID);
        }
        // Runs on every call, including when the server already exists, so callers always get
        // operations from the helper's current connection manager.
        return MongoDBHelper.getInstance().getDbConnectionManager().getOperationInstance();
    }

    /**
     * A location as the program that records sites keeps it, with its fingerprint file.
     */
    public static void recordLocation(MongoOperations operations, long siteId, long locationId, String name, String csv) {
        Location location = new Location();
        location.setSiteId(siteId);
        location.setLocationId(locationId);
        location.setLocationName(name);
        // The file name joins site id and name, for example site 5 and "north" give "5-north.csv".
        // The same name is stored on the Location document, so the document can lead to its GridFS
        // file.
        location.setLocationDataFileName(siteId + "-" + name + ".csv");
        operations.insert(location);
        // execute hands the callback the underlying database, which GridFSBuckets.create needs to
        // open the default bucket for the upload.
        operations.execute(db -> GridFSBuckets.create(db).uploadFromStream(location.getLocationDataFileName(),
                new ByteArrayInputStream(csv.getBytes(StandardCharsets.UTF_8))));
    }

    /**
     * Deletes a folder the algorithms wrote under the working directory.
     */
    public static void delete(File folder) throws IOException {
        if (folder.exists()) {
            try (Stream<Path> paths = Files.walk(folder.toPath())) {
                // In reverse order a deeper path sorts before its parent, so files and subfolders
                // are deleted before the folder that holds them. Failed deletes are ignored.
                paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
    }

    /**
     * Reads the arguments as id, value pairs, for example ("X", 30, "Y", -10) gives two items with
     * values 30.0 and -10.0. An odd count throws ArrayIndexOutOfBoundsException, and a non-String
     * id throws ClassCastException.
     */
    public static SnapshotObservation observation(BearingConfiguration.SensorType type, Object... idsAndValues) {
        List<SnapshotItem> items = new ArrayList<>();
        for (int i = 0; i < idsAndValues.length; i += 2) {
            SnapshotItem item = new SnapshotItem();
            item.setSourceId((String) idsAndValues[i]);
            item.setMeasuredValues(new double[]{((Number) idsAndValues[i + 1]).doubleValue()});
            items.add(item);
        }
        SnapshotObservation observation = new SnapshotObservation();
        observation.setSensorType(type);
        observation.setSnapShotItemList(items);
        return observation;
    }

    /**
     * Collects what the algorithms report to an EventReceiver, as "STATUS message".
     */
    public static class Results implements EventReceiver {
        private final BlockingQueue<String> results = new LinkedBlockingQueue<>();

        @Override
        public void triggerWait(Status status, String requestID, String message) {
            // The status enum's text is joined to the message, for example "SUCCESS ..." or
            // "FAILURE ...", which is the form the tests compare against.
            results.add(status + " " + message);
        }

        @Override
        public void clearResult() {
            results.clear();
        }

        @Override
        public String getResult() {
            // peek leaves the result queued, whereas next removes it.
            return results.peek();
        }

        public String next() throws InterruptedException {
            // Waits up to 60 seconds and returns null on timeout, so a missing reply fails an
            // assertion instead of blocking the test.
            return results.poll(60, TimeUnit.SECONDS);
        }
    }

    /**
     * Collects the replies the algorithms send.
     */
    public static class Replies implements EventSender {
        private final BlockingQueue<String> replies = new LinkedBlockingQueue<>();

        @Override
        public void reply(String requestID, String message) {
            // The request id is dropped, so replies to different requests are told apart only by
            // their arrival order.
            replies.add(message);
        }

        public String next() throws InterruptedException {
            return next(60);
        }

        /**
         * A short wait such as next(2) is used to check that no second reply arrives after the
         * expected one.
         */
        public String next(long seconds) throws InterruptedException {
            return replies.poll(seconds, TimeUnit.SECONDS);
        }
    }
}
