/*
 * Checks SiteDetection through the lifecycle handler. A map from Wi-Fi source ids to site
 * configurations is saved to the FILE store, and each scan goes out in a SiteDetectionEvent
 * carrying the map read back from that store. The reply is either a site name or SITE_UNKNOWN.
 */
package com.bosch.pai.bearing.algorithm.sitedetection;

import static org.junit.Assert.assertEquals;

import com.bosch.pai.bearing.algorithm.AlgorithmLifeCycleHandler;
import com.bosch.pai.bearing.algorithm.Dispatcher;
import com.bosch.pai.bearing.algorithm.event.SiteDetectionEvent;
import com.bosch.pai.bearing.datamodel.apimodels.configuration.BearingConfiguration.SensorType;
import com.bosch.pai.bearing.datamodel.apimodels.configuration.SiteDetectionConfiguration;
import com.bosch.pai.bearing.enums.EventType;
import com.bosch.pai.bearing.persistence.PersistenceHandler;
import com.bosch.pai.bearing.persistence.datastore.DataStore;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class SiteDetectionTest {

    /**
     * Makes a fresh Replies queue per call, so replies to different scans cannot mix. The map is
     * read again on each call, so it always reflects the last save.
     */
    private static String detect(AlgorithmLifeCycleHandler handler, EventType type, Object... scan) throws Exception {
        Dispatcher.Replies replies = new Dispatcher.Replies();
        SiteDetectionEvent event = new SiteDetectionEvent("site", type, replies);
        event.setObservedSnapshotObservations(Collections.singletonList(Dispatcher.observation(SensorType.ST_WIFI, scan)));
        event.setSourceIdMap(new PersistenceHandler(DataStore.StoreType.FILE).readSourceIdMapWithConfiguration());
        handler.enqueue("site", event, type, SiteDetection.class.getName());
        return replies.next();
    }

    @Test
    public void scanNamesTheSiteWhoseSourcesItHears() throws Exception {
        AlgorithmLifeCycleHandler handler = Dispatcher.start();
        Map<String, Set<SiteDetectionConfiguration>> sourceIdMap = new HashMap<>();
        sourceIdMap.put("aa:01", Collections.singleton(new SiteDetectionConfiguration("mall", -90, 50, 1L)));
        sourceIdMap.put("bb:01", Collections.singleton(new SiteDetectionConfiguration("depot", -90, 50, 1L)));
        new PersistenceHandler(DataStore.StoreType.FILE).saveSourceIdMapWithSiteConfiguration(sourceIdMap);

        // aa:01 is heard twice (-60 and -70) next to the unmapped cc:01, and the answer is
        // expected to be mall.
        assertEquals("mall", detect(handler, EventType.TRIGGER_DETECTION, "aa:01", -60, "cc:01", -60, "aa:01", -70));
        // A scan with only unmapped sources gives SITE_UNKNOWN.
        assertEquals("SITE_UNKNOWN", detect(handler, EventType.TRIGGER_DETECTION, "cc:01", -60, "dd:01", -60));
        // aa:01 alone at -95, below the -90 in its configuration, is expected to give
        // SITE_UNKNOWN.
        assertEquals("SITE_UNKNOWN", detect(handler, EventType.TRIGGER_DETECTION, "aa:01", -95));
    }
}
