/*
 * Event that carries the model file path, training script path and interpreter for a detection
 * run. All three are set after construction through setters and stay null until then.
 */
package com.bosch.pai.bearing.algorithm.event;

import com.bosch.pai.bearing.enums.EventType;
import com.bosch.pai.bearing.event.Event;
import com.bosch.pai.bearing.event.EventReceiver;
import com.bosch.pai.bearing.event.Sender;

public class MagnetoiOSDetectionEvent extends Event {
    private String modelFilePath;
    private String trainingScriptPath;

    private String interpreter;

    private EventReceiver eventReceiver;

    public MagnetoiOSDetectionEvent(String requestID, EventType eventType, Sender sender) {
        super(requestID, eventType, sender);
    }

    /**
     * Same as the Sender form but passes an EventReceiver to the Event constructor instead.
     */
    public MagnetoiOSDetectionEvent(String requestID, EventType eventType, EventReceiver eventReceiver) {
        super(requestID, eventType, eventReceiver);
    }

    public String getModelFilePath() {
        return modelFilePath;
    }

    public void setModelFilePath(String modelFilePath) {
        this.modelFilePath = modelFilePath;
    }

    public String getTrainingScriptPath() {
        return trainingScriptPath;
    }

    public void setTrainingScriptPath(String trainingScriptPath) {
        this.trainingScriptPath = trainingScriptPath;
    }

    public String getInterpreter() {
        return interpreter;
    }

    public void setInterpreter(String interpreter) {
        this.interpreter = interpreter;
    }
}
