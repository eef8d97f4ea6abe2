package com.bosch.pai.bearing.algorithm.event;

import com.bosch.pai.bearing.datamodel.apimodels.configuration.SiteDetectionConfiguration;
import com.bosch.pai.bearing.datamodel.bearingdatamodels.SnapshotObservation;
import com.bosch.pai.bearing.enums.EventType;
import com.bosch.pai.bearing.event.Event;
import com.bosch.pai.bearing.event.Sender;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The SiteDetectionEvent carries a set of observed snapshots and the site detection source id map.
 */
public class SiteDetectionEvent extends Event {

    /**
     * Null until setObservedSnapshotObservations runs; the getter wraps this field, so set it
     * before reading.
     */
    @SerializedName("observedSnapshotObservations")
    private List<SnapshotObservation> observedSnapshotObservations;

    /**
     * Same rule: call setSourceIdMap before getSourceIdMap.
     */
    @SerializedName("sourceIdMap")
    private Map<String, Set<SiteDetectionConfiguration>> sourceIdMap;

    /**
     * Creates a new SiteDetectionEvent with the given data.
     * @param requestID     The ID of the request that these observed snapshots came from.
     * @param eventType     The type of the event.
     * @param sender        The sender of this event.
     */
    public SiteDetectionEvent(final String requestID, final EventType eventType, final Sender sender) {
        super(requestID, eventType, sender);
    }

    /**
     * set observation results list.
     * @param observedSnapshotObservations The observation results list related to this event.
     */
    public void setObservedSnapshotObservations(final List<SnapshotObservation> observedSnapshotObservations) {
        // Copies the list so later changes by the caller do not reach the event; a null argument
        // becomes an empty list.
        this.observedSnapshotObservations = observedSnapshotObservations != null ? new ArrayList<SnapshotObservation>(observedSnapshotObservations) : new ArrayList<SnapshotObservation>();
    }

    /**
     * set the site detection source id map .
     * @param sourceIdMap The map of sourceID -> SiteDetectionConfiguration values.
     */
    public void setSourceIdMap(final Map<String, Set<SiteDetectionConfiguration>> sourceIdMap) {
        // Shallow copy: the keys are copied but each Set value is shared with the caller, and the
        // read-only map from getSourceIdMap does not guard those sets.
        this.sourceIdMap = sourceIdMap != null ? new HashMap<String, Set<SiteDetectionConfiguration>>(sourceIdMap) : new HashMap<String, Set<SiteDetectionConfiguration>>();
    }

    /**
     * return observation results list.
     * @return observation results list.
     */
    public List<SnapshotObservation> getObservedSnapshotObservations() {
        return Collections.unmodifiableList(this.observedSnapshotObservations);
    }

    /**
     * return the site detection source id map .
     * @return The map of sourceID -> SiteDetectionConfiguration values.
     */
    public Map<String, Set<SiteDetectionConfiguration>> getSourceIdMap() {
        return Collections.unmodifiableMap(this.sourceIdMap);
    }
}
