/*
 * Names every kind of event the library passes around. The comments group them into site training,
 * detection, learning-tool data capture and reads, and sub-site threshold work.
 */
package com.bosch.pai.bearing.enums;

public enum EventType {
    ///////////////////////////////////////////////////
    // SITE TRAINING
    ///////////////////////////////////////////////////
    TRIGGER_TRAINING,
    TRAINING_RESP,

    ///////////////////////////////////////////////////
    // DETECTION
    ///////////////////////////////////////////////////
    TRIGGER_DETECTION,
    DETECTION_RESP,
    TRIGGER_ALGO,
    ALGO_RESP,
    TRIGGER_RETRAINING,

    ///////////////////////////////////////////////////
    // LEARNING TOOL
    ///////////////////////////////////////////////////
    CAPTURE_DATA_EVENT,
    CAPTURE_DATA_RESP,
    SYNC_READ,
    ASYNC_READ,
    ASYNC_RETRIEVE,
    ASYNC_UPDATE,
    ASYNC_UPLOAD,

    ///////////////////////////////////////////////////
    // SUB SITE
    ///////////////////////////////////////////////////
    THRESH_DATA_ENTRY,
    THRESH_DETECTION,
    STOP_THRESH_DETECTION,

    /**
     * These last two constants sit after the sub-site group with no group heading of their own.
     */
    STOP_DETECTION,
    SHUTDOWN_DETECTION;
}
