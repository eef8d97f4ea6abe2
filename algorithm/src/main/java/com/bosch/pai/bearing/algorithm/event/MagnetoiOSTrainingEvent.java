/*
 * Event that asks for training at one site. It carries a site-to-zone mapping and the destination
 * algorithm, and through setters the platform, interpreter, script path, company id and a location
 * map. Only the receiver constructor keeps the receiver in this class, and getEventReceiver reads
 * this local field rather than deferring to the base Event.
 */
package com.bosch.pai.bearing.algorithm.event;

import com.bosch.pai.bearing.entity.api.Entity;
import com.bosch.pai.bearing.enums.EventType;
import com.bosch.pai.bearing.event.Event;
import com.bosch.pai.bearing.event.EventReceiver;
import com.bosch.pai.bearing.event.Sender;

import java.util.Map;
import java.util.Set;

public class MagnetoiOSTrainingEvent extends Event {

    private String destinationAlgorithm;

    /**
     * Defaults to false until setServerTrigger is called.
     */
    private boolean isServerTrigger;

    private Map<String,Long> locationIdToNameMap;

    private Entity.Platform platform;

    private String pythonInterpreter;

    private String trainingPythonPath;

    private String companyId;

    private EventReceiver eventReceiver;

    private Map<String,Set<String>> siteZoneMapping;

    /**
     * Sender form: eventReceiver stays null here, so getEventReceiver returns null for events
     * built this way.
     */
    public MagnetoiOSTrainingEvent(String requestID, EventType eventType, Sender sender, String siteName,Map<String,Set<String>> siteZoneMapping, String destinationAlgorithm) {
        super(requestID, eventType, sender, siteName);
        setDestinationAlgorithm(destinationAlgorithm);
        // The mapping is kept by reference, not copied, so later changes by the caller show
        // through getSiteZoneMapping.
        this.siteZoneMapping = siteZoneMapping;
    }

    public MagnetoiOSTrainingEvent(String requestID, EventType eventType, EventReceiver receiver, String siteName,Map<String,Set<String>> siteZoneMapping, String destinationAlgorithm) {
        super(requestID, eventType, receiver, siteName);
        setDestinationAlgorithm(destinationAlgorithm);
        this.siteZoneMapping = siteZoneMapping;
        this.eventReceiver = receiver;
    }

    @Override
    public EventReceiver getEventReceiver(){
       return eventReceiver;
    }

    public String getDestinationAlgorithm() {
        return destinationAlgorithm;
    }

    public void setDestinationAlgorithm(String destinationAlgorithm) {
        this.destinationAlgorithm = destinationAlgorithm;
    }

    public boolean isServerTrigger() {
        return isServerTrigger;
    }

    public void setServerTrigger(boolean serverTrigger) {
        isServerTrigger = serverTrigger;
    }

    /**
     * Returns the stored map itself, as set, with no copy.
     */
    public Map<String,Long> getLocationIdToNameMap() {
        return locationIdToNameMap;
    }

    public void setLocationIdToNameMap(Map<String,Long> locationIdToNameMap) {
        this.locationIdToNameMap = locationIdToNameMap;
    }


    public Map<String, Set<String>> getSiteZoneMapping() {
        return siteZoneMapping;
    }


    public Entity.Platform getPlatform() {
        return platform;
    }

    public void setPlatform(Entity.Platform platform) {
        this.platform = platform;
    }


    public String getTrainingPythonPath() {
        return trainingPythonPath;
    }

    public void setTrainingPythonPath(String trainingPythonPath) {
        this.trainingPythonPath = trainingPythonPath;
    }


    /**
     * Overrides the base value with this class's own field, which is null until setCompanyId is
     * called.
     */
    @Override
    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }


    public String getPythonInterpreter() {
        return pythonInterpreter;
    }

    public void setPythonInterpreter(String pythonInterpreter) {
        this.pythonInterpreter = pythonInterpreter;
    }
}
