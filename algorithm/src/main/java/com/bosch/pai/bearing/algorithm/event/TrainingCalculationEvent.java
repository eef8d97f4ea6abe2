package com.bosch.pai.bearing.algorithm.event;

import com.bosch.pai.bearing.enums.EventType;
import com.bosch.pai.bearing.event.Event;
import com.bosch.pai.bearing.event.EventSender;

import java.util.List;

/**
 * The TrainingCalculationEvent is an event to train an algorithm for the given locations of a site.
 */
public class TrainingCalculationEvent extends Event {
    /**
     * The algorithm this event is sent to.
     */
    private String destinationAlgorithm;

    /**
     * specifies if this event is triggered by server.
     */
    private boolean isServerTrigger;

    /**
     * specifies number of arbitrary clusters
     */
    private Integer numberOfClusters;

    /**
     * specifies arbitrary clusters
     */
    private String arbitraryClusters;

    /**
     * interpreter used for training
     */
    private String interpreter;

    /**
     * specifies path of arbitrary cluster
     */
    private String arbitraryClusterPath;


    /**
     * Creates a new TrainingCalculationEvent with the given data.
     *
     * @param requestID            The ID of the request that these observed snapshots came from.
     * @param locations            The locations list related with this event.
     * @param site                 The site name related with this event.
     * @param eventType            The type of the event.
     * @param destinationAlgorithm The algorithm this event is sent to.
     * @param sender               The sender of this event.
     * @param numberOfClusters     The number of arbitrary clusters.
     */
    public TrainingCalculationEvent(final String requestID,
                                    final List<String> locations,
                                    final String site,
                                    final EventType eventType,
                                    final String destinationAlgorithm,
                                    final EventSender sender,
                                    final Integer numberOfClusters) {
        // The location list goes to the Event constructor; this class keeps no copy of it.
        super(requestID, eventType, sender, locations, site);
        this.destinationAlgorithm = destinationAlgorithm;
        // May be null: the boxed type lets callers leave the cluster count unset.
        this.numberOfClusters = numberOfClusters;
    }

    /**
     * return destination algorithm.
     *
     * @return destination algorithm.
     */
    public String getDestinationAlgorithm() {
        return destinationAlgorithm;
    }

    /**
     * Null until setArbitraryClusters is called, as the constructor does not take it.
     */
    public String getArbitraryClusters() {
        return arbitraryClusters;
    }

    public void setArbitraryClusters(String arbitraryClusters) {
        this.arbitraryClusters = arbitraryClusters;
    }

    /**
     * set destination algorithm.
     *
     * @param destinationAlgorithm the destination algorithm
     */
    public void setDestinationAlgorithm(final String destinationAlgorithm) {
        this.destinationAlgorithm = destinationAlgorithm;
    }

    /**
     * sets the Server Trigger flag.
     *
     * @param serverTrigger the server trigger flag
     */
    public void setServerTrigger(boolean serverTrigger) {
        // Stays false when never set.
        isServerTrigger = serverTrigger;
    }

    /**
     * Return the server trigger flag.
     *
     * @return server trigger flag.
     */
    public boolean isServerTrigger() {
        return isServerTrigger;
    }

    /**
     * Return number of arbitrary clusters
     *
     * @return numberOfClusters
     */
    public Integer getNumberOfClusters() {
        return numberOfClusters;
    }

    /**
     * set number of arbitrary clusters
     *
     * @param numberOfClusters the number of arbitrary clusters
     */
    public void setNumberOfClusters(Integer numberOfClusters) {
        // Replaces the count given to the constructor; null is accepted.
        this.numberOfClusters = numberOfClusters;
    }

    /**
     * Return the interpreter
     *
     * @return interpreter
     */
    public String getInterpreter() {
        // The interpreter and the arbitrary cluster path are set only through their setters and
        // stay null until then.
        return interpreter;
    }

    /**
     * Set the interpreter
     *
     * @param interpreter the interpreter
     */
    public void setInterpreter(String interpreter) {
        this.interpreter = interpreter;
    }

    /**
     * Return arbitraryClusterPath
     *
     * @return arbitraryClusterPath
     */
    public String getArbitraryClusterPath() {
        return arbitraryClusterPath;
    }

    /**
     * set arbitrary cluster path
     *
     * @param arbitraryClusterPath the arbitrary cluster path
     */
    public void setArbitraryClusterPath(String arbitraryClusterPath) {
        this.arbitraryClusterPath = arbitraryClusterPath;
    }


}
