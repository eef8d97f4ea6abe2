/*
 * Carries one request through the library: a request id, an event type, and either a sender or a
 * receiver, plus an optional site name, location and sensor lists, an approach and a company id.
 * Each constructor fills a subset and leaves the rest at their defaults, null for references and
 * empty lists for sensors and locations; setters fill the others later. The list getters return
 * read-only views and the list setters copy, so the stored lists cannot be changed through those
 * methods. equals and hashCode cover all nine fields, so two events with the same request id but
 * different site names are unequal.
 */
package com.bosch.pai.bearing.event;

import com.bosch.pai.bearing.datamodel.apimodels.configuration.BearingConfiguration;
import com.bosch.pai.bearing.enums.EventType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Event {
    ////////////////////////////////////////////////////////////////////////////
    // INITIALIZERS
    ////////////////////////////////////////////////////////////////////////////

    protected BearingConfiguration.Approach approach;

    protected List<BearingConfiguration.SensorType> sensors = new ArrayList<>();

    protected List<String> locations = new ArrayList<>();

    protected String siteName;


    protected String requestID;

    protected EventType eventType;

    protected Sender sender;

    /**
     * Private and set only through setCompanyId; no constructor takes it.
     */
    private String companyId;

    /**
     * Set only by the receiver constructor; events built by the sender constructors keep it null,
     * and no setter exists for it.
     */
    private EventReceiver eventReceiver;

    /**
     * Constructor to initialise Event
     * @param requestID request id
     * @param eventType event type
     * @param sender msg sender
     */

    public Event (String requestID, EventType eventType, Sender sender) {
        // Sensors and locations keep their empty initial lists; site name, approach, company id
        // and receiver stay null.
        this.requestID = requestID;
        this.eventType = eventType;
        this.sender = sender;
    }

    /**
     * Constructor to initialise Event
     * @param requestID request id
     * @param eventType event type
     * @param sender msg sender
     * @param siteName site name
     */
    public Event (String requestID, EventType eventType, Sender sender, String siteName) {
        this.requestID = requestID;
        this.eventType = eventType;
        this.sender = sender;
        this.siteName = siteName;

    }

    /**
     * Constructor to initialise Event
     * @param requestID request id
     * @param eventType event type
     * @param sender msg sender
     * @param locations locations to detect
     * @param siteName site name
     */
    public Event(String requestID, EventType eventType, Sender sender, List<String> locations, String siteName ) {
        this.requestID = requestID;
        this.eventType = eventType;
        this.sender = sender;
        // Stores the caller's list directly, unlike setLocations, so later edits by the caller
        // show in this event, and a null argument stays null instead of becoming an empty list.
        this.locations = locations;
        this.siteName = siteName;
    }

    /**
     * Constructor to initialise Event with a receiver
     * @param requestID request id
     * @param eventType event type
     * @param eventReceiver event receiver
     */
    public Event (String requestID, EventType eventType, EventReceiver eventReceiver) {
        // Leaves sender null, so getSender returns null for events built here.
        this.requestID = requestID;
        this.eventType = eventType;
        this.eventReceiver = eventReceiver;
    }




    ////////////////////////////////////////////////////////////////////////////
    // S E T T E R S   A N D   G E T T E R S
    ////////////////////////////////////////////////////////////////////////////

    public String getRequestID() { return requestID; }

    public EventReceiver getEventReceiver() {
        return eventReceiver;
    }

    public void setRequestID(String requestID) { this.requestID = requestID; }

    public EventType getEventType() { return eventType; }

    public void setEventType(EventType eventType) { this.eventType = eventType; }

    public Sender getSender () { return sender; }

    /**
     * Accepts only an EventSender, although the field and the constructors take any Sender.
     */
    public void setSender (EventSender sender) { this.sender = sender; }

    public BearingConfiguration.Approach getApproach() { return this.approach; }

    public void setApproach(BearingConfiguration.Approach approach) {this.approach = approach;}

    public List<BearingConfiguration.SensorType> getSensors() {
        // Returns a read-only view; write attempts throw UnsupportedOperationException.
        return Collections.unmodifiableList(this.sensors);
    }

    public void setSensors(final List<BearingConfiguration.SensorType> sensors) {
        // Copies the input and turns null into an empty list, so callers cannot change the stored
        // list afterwards.
        this.sensors = sensors != null ? new ArrayList<>(sensors) : new ArrayList<>();
    }

    public List<String> getLocations() { return Collections.unmodifiableList(this.locations);}

    public void setLocations(final List<String> locations) {
        this.locations = locations != null ? new ArrayList<>(locations) : new ArrayList<>();
    }

    public String getSiteName() { return this.siteName; }

    public void setSiteName(final String siteName) { this.siteName = siteName; }

    public String getCompanyId() { return this.companyId; }

    public void setCompanyId(final String companyId) { this.companyId = companyId; }
    ////////////////////////////////////////////////////////////////////////////
    // OVERRIDE METHODS
    ////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Event event = (Event) o;

        // approach is compared by reference with ==, as is eventType, an enum; the other fields
        // use a null-safe equals check.
        if (approach != event.approach) return false;
        if (sensors != null ? !sensors.equals(event.sensors) : event.sensors != null) return false;
        if (locations != null ? !locations.equals(event.locations) : event.locations != null) return false;
        if (siteName != null ? !siteName.equals(event.siteName) : event.siteName != null) return false;
        if (requestID != null ? !requestID.equals(event.requestID) : event.requestID != null) return false;
        if (eventType != event.eventType) return false;
        if (sender != null ? !sender.equals(event.sender) : event.sender != null) return false;
        if (companyId != null ? !companyId.equals(event.companyId) : event.companyId != null) return false;
        return eventReceiver != null ? eventReceiver.equals(event.eventReceiver) : event.eventReceiver == null;
    }

    @Override
    public int hashCode() {
        // Mixes the same nine fields in the same order as equals, so equal events hash equally;
        // each step is result*31 plus the field's hash, with 0 for null. For example, an event
        // with a null approach and empty sensor and location lists reaches 31*0+1 = 1 after
        // sensors and 31*1+1 = 32 after locations, since an empty list hashes to 1.
        int result = approach != null ? approach.hashCode() : 0;
        result = 31 * result + (sensors != null ? sensors.hashCode() : 0);
        result = 31 * result + (locations != null ? locations.hashCode() : 0);
        result = 31 * result + (siteName != null ? siteName.hashCode() : 0);
        result = 31 * result + (requestID != null ? requestID.hashCode() : 0);
        result = 31 * result + (eventType != null ? eventType.hashCode() : 0);
        result = 31 * result + (sender != null ? sender.hashCode() : 0);
        result = 31 * result + (companyId != null ? companyId.hashCode() : 0);
        result = 31 * result + (eventReceiver != null ? eventReceiver.hashCode() : 0);
        return result;
    }
}
