/*
 * Signals a missing license customer; both constructors pass the message and optional cause to
 * LicenseException.
 */
package com.bosch.pai.api.licenseX.exceptions;

public class LicenseCustomerNotFoundException extends LicenseException {
    public LicenseCustomerNotFoundException(String message) {
        super(message);
    }

    public LicenseCustomerNotFoundException(String message, Throwable ex) {
        super(message, ex);
    }

}
