package com.bosch.pai.bearing.event;

// this is for the library user
public interface EventReceiver extends Sender {

    enum Status {
        SUCCESS, FAILURE
    }

    /**
     * Reports the Status and a message for the request with that requestID.
     */
    void triggerWait(Status success , String requestID , String message);

    // clears the current result information
    void clearResult();

    // fetches the result of the event just processed
    String getResult ();


}
