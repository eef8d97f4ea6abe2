package com.bosch.pai.bearing.algorithm.sitedetection;

import com.bosch.pai.bearing.algorithm.Algorithm;
import com.bosch.pai.bearing.algorithm.AlgorithmLifeCycleHandler;
import com.bosch.pai.bearing.algorithm.event.SiteDetectionEvent;
import com.bosch.pai.bearing.datamodel.apimodels.configuration.SiteDetectionConfiguration;
import com.bosch.pai.bearing.datamodel.bearingdatamodels.SnapshotItem;
import com.bosch.pai.bearing.datamodel.bearingdatamodels.SnapshotObservation;
import com.bosch.pai.bearing.enums.EventType;
import com.bosch.pai.bearing.event.Event;
import com.bosch.pai.bearing.event.EventSender;
import com.bosch.pai.bearing.event.Sender;
import com.bosch.pai.bearing.util.SnapshotItemManager;

import java.util.AbstractMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SiteDetection Algorithm class. This class is concerned with identifying nearby sites based on the
 * scores of observed WiFi and Bluetooth LE sources.<br>
 * <br> 
 * 
 * The process method consumes SiteDetectionEvent
 * and hands the site detection algorithm to a background executor. 
 * It then replies to the event sender with the detected site.<br>
 * <br>
 *  
 * 
 */
public class SiteDetection implements Algorithm {

	private final Logger logger = LoggerFactory.getLogger(SiteDetection.class);

	private static final String TAG = SiteDetection.class.getName();
	/**
	 * With a single worker thread, detections run one at a time in submission order, and the reply
	 * comes from that thread rather than the caller's.
	 */
	private ExecutorService executorForTraining = Executors.newSingleThreadExecutor();


	/**
	 * Event type which worker can consume. In this case it is only EventType.TRIGGER_DETECTION
	 */
	public SiteDetection() {
		AlgorithmLifeCycleHandler.registerForEventType(new EventType[]{EventType.TRIGGER_DETECTION},SiteDetection.class.getName());
	}

	@Override
	public void process(final Event event) {
		// Any event other than a SiteDetectionEvent fails this cast on the caller's thread, before
		// anything is queued.
		final SiteDetectionEvent siteDetectionEvent = (SiteDetectionEvent) event;

		Runnable siteDetectionRunnable =  new Runnable() {
			public void run() {
				detectSite(siteDetectionEvent.getRequestID(), siteDetectionEvent.getObservedSnapshotObservations(),
						siteDetectionEvent.getSourceIdMap(),siteDetectionEvent.getSender());
			}
		};

		executorForTraining.execute(siteDetectionRunnable);
	}

	private void detectSite(String requestID, List<SnapshotObservation> observedSnapshotObservations,
			Map<String, Set<SiteDetectionConfiguration>> sourceIdMap, Sender sender) {

		// This value is sent when no site passes its probability threshold.
		String detectedSite = "SITE_UNKNOWN";

		Map<String, Double> siteRankingMap = new LinkedHashMap<String, Double>();

		SnapshotItemManager snapshotItemManager = new SnapshotItemManager();

		List<SnapshotItem> observedSnapshotItems = snapshotItemManager
				.getCombinedWifiBleSnapshotItems(observedSnapshotObservations);

		if(!sourceIdMap.isEmpty()) {
			// Perform site detection 
			// for each observed snapshot item, check if it is present in the 
			// registered wifi/ble configuration map
			for(SnapshotItem snapshotItem : observedSnapshotItems) {
				// Observed source ids are trimmed before lookup, while the map keys are used as
				// they are.
				if(sourceIdMap.containsKey(snapshotItem.getSourceId().trim())) {
					updateSiteRankingMap(snapshotItem,siteRankingMap,
							sourceIdMap.get(snapshotItem.getSourceId().trim()));
				}
			}

			// Each score becomes the share of all observed items that counted the site, so 3 of 4
			// items gives 0.75. The list size is nonzero whenever any site was counted.
			if(!siteRankingMap.isEmpty()) {
				for(Map.Entry<String, Double> siteRankingEntry : siteRankingMap.entrySet()) {
					// Replacing the value of an existing key is not a structural change, so the
					// iteration over the same map continues.
					siteRankingMap.put(siteRankingEntry.getKey(),
							siteRankingMap.get(siteRankingEntry.getKey()) / observedSnapshotItems.size());
				}
			}

		} 
		// find maximum probability score
		Map.Entry<String, Double> maxprobEntry = new AbstractMap.SimpleEntry<String, Double>("", 0.0);
		// Only a strictly higher score replaces the current maximum, so among equal scores the
		// site entered first in the map wins. With no scores, the initial entry stays.
		for (Map.Entry<String, Double> entry : siteRankingMap.entrySet()) {
			if (entry.getValue().compareTo(maxprobEntry.getValue()) > 0) { 
				maxprobEntry = entry;
			}
		}
		// get the site detection probability threshold
		SiteDetectionConfiguration siteDetectionConfiguration = getSiteDetectionConfiguration(sourceIdMap,maxprobEntry.getKey());
		// logic to determine the detected site
		if (maxprobEntry.getValue() > (siteDetectionConfiguration.getProbabilityPercentage() / 100.0)) {
			detectedSite = maxprobEntry.getKey();
		}

		logger.debug("{} Detected site :: {}", TAG, detectedSite);

		// reply to sender               
		((EventSender) sender).reply(requestID, detectedSite);

	}


	/**
	 * update the site ranking given the actual snapshotItem
	 * and the registered WiFi/BLE configurations for its source id
	 * @param snapshotItem the observed snapshot item
	 */
	private void updateSiteRankingMap(SnapshotItem snapshotItem,
			Map<String, Double> siteRankingMap, Set<SiteDetectionConfiguration> siteDetectionConfigurations) {

		// for each site configuration
		for(SiteDetectionConfiguration siteDetectionConfiguration : 
			siteDetectionConfigurations) {

			// count the site if the measured rssi (getMeasuredValues()[0])
			// is above the site's rssi threshold
			if(snapshotItem.getMeasuredValues()[0] > siteDetectionConfiguration.getRssiThreshHold()) {
				Double temp = siteRankingMap.get(siteDetectionConfiguration.getSiteName());
				temp = ((temp == null) ? 1.0 : temp+1.0);
				siteRankingMap.put(siteDetectionConfiguration.getSiteName(), temp);
			}	
		}

	}

	/**
	 * This gathers every configuration across all source ids. If several share the site name,
	 * HashSet iteration order decides which one is returned. A new configuration is built when
	 * none matches.
	 */
	private SiteDetectionConfiguration getSiteDetectionConfiguration(
			Map<String, Set<SiteDetectionConfiguration>> sourceIdMap, String siteName) {

		Set<SiteDetectionConfiguration> config = new HashSet<SiteDetectionConfiguration>();
		for (Map.Entry<String, Set<SiteDetectionConfiguration>> entry : sourceIdMap.entrySet()) {

			config.addAll(entry.getValue());
		}
		for (SiteDetectionConfiguration siteDetectionConfig : config) {
			if(siteName.equals(siteDetectionConfig.getSiteName())) {
				return siteDetectionConfig;
			}
		}
		return new SiteDetectionConfiguration(siteName, -100, 0, 1L);
	}

}
