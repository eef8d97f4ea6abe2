package com.bosch.pai.api.licenseX.exceptions;

import com.bosch.pai.api.licenseX.common.LicenseStatus;

/**
 *
 *         <p>
 *         Represents problems found while validating licenses by the respective
 *         Engine level service
 *         </p>
 *
 */
@SuppressWarnings("serial")
public class LicenseValidationException extends RuntimeException {
	
	/**
	 * Neither constructor sets this; it stays null until setStatus is called.
	 */
	private LicenseStatus status;

    public LicenseValidationException(String message) {
        super(message);
    }

    public LicenseValidationException(String message, Throwable ex) {
        super(message, ex);
    }

	public LicenseStatus getStatus() {
		return status;
	}

	public void setStatus(LicenseStatus status) {
		this.status = status;
	}
}
