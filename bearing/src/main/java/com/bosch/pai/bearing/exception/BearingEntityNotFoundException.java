package com.bosch.pai.bearing.exception;

/**
 * Thrown when a stored entity that a job needs does not exist.
 */
@SuppressWarnings("serial")
public class BearingEntityNotFoundException extends RuntimeException {

    public BearingEntityNotFoundException(String message) {
        super(message);
    }
}
