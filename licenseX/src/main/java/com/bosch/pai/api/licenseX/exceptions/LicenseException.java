package com.bosch.pai.api.licenseX.exceptions;

/**
 * Represents problems found while reading license data or validating licenses.
 */
@SuppressWarnings("serial")
public class LicenseException extends RuntimeException {

    public LicenseException(String message) {
        super(message);
    }

    public LicenseException(String message, Throwable ex) {
        super(message, ex);
    }
}
