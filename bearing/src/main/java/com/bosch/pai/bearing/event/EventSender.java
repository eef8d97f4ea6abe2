package com.bosch.pai.bearing.event;

/**
 * Extends the marker Sender, so implementations must be Serializable.
 */
public interface EventSender extends Sender {
    /**
     * This method is used to give the result enclosed in a message containing a key.
     * @param requestID request id
     * @param message gives the returned result of the event performed
     */
    void reply(String requestID,String message);

}
