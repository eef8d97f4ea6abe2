package com.bosch.pai.bearing.algorithm;

import com.bosch.pai.bearing.config.ConfigurationSettings;
import com.bosch.pai.bearing.datamodel.apimodels.configuration.BearingConfiguration;
import com.bosch.pai.bearing.datamodel.bearingdatamodels.SnapshotItem;
import com.bosch.pai.bearing.datamodel.bearingdatamodels.SnapshotObservation;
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

/**
 * The caller's side of the algorithms for tests: file storage in a fresh folder, the dispatcher
 * started once, and a sender that collects replies.
 */
public final class Dispatcher {

    private static AlgorithmLifeCycleHandler handler;
    public static File storage;

    private Dispatcher() {
    }

    public static synchronized AlgorithmLifeCycleHandler start() throws IOException {
        if (handler == null) {
            storage = Files.createTempDirectory("bearing").toFile();
            storage.deleteOnExit();
            ConfigurationSettings.setConfigFileLocation(new File(storage, "config").getPath());
            Util.setInternalStoragePath(new File(storage, "store").getPath() + File.separator);
            Util.setEncryptionEnabled(false);
            handler = AlgorithmLifeCycleHandler.getInstance();
            handler.start();
        }
        return handler;
    }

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
     * Collects the replies the algorithms send.
     */
    public static class Replies implements EventSender {
        private final BlockingQueue<String> replies = new LinkedBlockingQueue<>();

        @Override
        public void reply(String requestID, String message) {
            replies.add(message);
        }

        public String next() throws InterruptedException {
            return next(60);
        }

        public String next(long seconds) throws InterruptedException {
            return replies.poll(seconds, TimeUnit.SECONDS);
        }
    }
}
