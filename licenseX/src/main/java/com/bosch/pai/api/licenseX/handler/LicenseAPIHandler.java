/*
 * Checks a license string with the license4j LicenseValidator and reduces the result to a
 * LicenseStatus or to a count of days left. A non-empty custom hardware id selects
 * validateWithCustomHardwareID; otherwise plain validate is used. Subclasses supply activation and
 * deactivation. Any exception from validation, including one from a null result, is logged and
 * rethrown as LicenseException.
 */
package com.bosch.pai.api.licenseX.handler;

import com.bosch.pai.api.licenseX.common.LicenseStatus;
import com.bosch.pai.api.licenseX.exceptions.LicenseException;
import com.license4j.ActivationStatus;
import com.license4j.License;
import com.license4j.LicenseValidator;
import com.license4j.ValidationStatus;

import java.util.Date;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class LicenseAPIHandler {
    private static final Logger log = LoggerFactory.getLogger(LicenseAPIHandler.class);

    public  abstract LicenseStatus activateLicense(String pubKey, String licensekey, Map<String, String> info);

    public abstract LicenseStatus activateLicense(String pubKey, String licensekey, Map<String, String> info
            , String customHWID);

    public  abstract LicenseStatus deactivateLicense(String pubKey, String licensekey, Map<String, String> info);

    public abstract LicenseStatus deactivateLicense(String pubKey, String licensekey, Map<String, String> info
            , String customHWID);

    /**
     * A valid license maps to ACTIVATED, VALID or ACTIVATION_PENDING according to its activation
     * status, for ACTIVATION_COMPLETED, ACTIVATION_NOT_REQUIRED and ACTIVATION_REQUIRED
     * respectively; every other combination falls through to INVALID.
     */
    public LicenseStatus getLicenseStatus(String publicKey, String productName, String licenseString, String customHWID) {
        log.debug("getLicenseStatus({} , {} , {} , {} called", "public key", productName, "license string"
                , customHWID);
        License license = null;

        try {
            // Both null and "" select the plain validate path.
            if (customHWID != null && !customHWID.isEmpty()) {
                license = LicenseValidator.validateWithCustomHardwareID(licenseString, publicKey, productName, null,
                        null,  customHWID
                        , null, null);
            } else {
                license = LicenseValidator.validate(licenseString, publicKey, productName, null,
                        null, null, null);
            }
            if (license.getValidationStatus() == ValidationStatus.LICENSE_VALID) {
                log.debug("license status is valid");
                if (license.getActivationStatus() == ActivationStatus.ACTIVATION_COMPLETED) {
                    log.debug("license status is ACTIVATED");
                    return LicenseStatus.ACTIVATED;
                } else if (license.getActivationStatus() == ActivationStatus.ACTIVATION_NOT_REQUIRED) {
                    log.debug("license status is ACTIVATION_NOT_REQUIRED");
                    return LicenseStatus.VALID;
                } else if (license.getActivationStatus() == ActivationStatus.ACTIVATION_REQUIRED) {
                    log.debug("license status is ACTIVATION_PENDING");
                    return LicenseStatus.ACTIVATION_PENDING;
                }
            }
        } catch (Exception ex) {
            String message = "Could not retrieve license info";
            log.error(message, ex);
            // Only the message travels with the thrown exception; the cause is recorded in the log
            // above.
            throw new LicenseException(message);
        }
        // Reached both for a license that fails validation and for a valid one whose activation
        // status is none of the three checked above.
        log.debug("license status is INVALID");
        return LicenseStatus.INVALID;
    }

    /**
     * Passing null as the hardware id always takes the plain validate branch of the overload
     * below.
     */
    public int getNumOfDaysBeforeLicExpiry(String publicKey, String productName, String licenseString) {
        return getNumOfDaysBeforeLicExpiry(publicKey, productName, licenseString, null);
    }

    public int getNumOfDaysBeforeLicExpiry(String publicKey, String productName, String licenseString, String HWID) {
        License license = null;
        try {
            if (HWID != null && !HWID.isEmpty()) {
                // This branch passes the current date to the validator, while the plain branch
                // below passes null.
                license = LicenseValidator.validateWithCustomHardwareID(licenseString, publicKey, productName, null,
                        null,  HWID
                        , new Date(), null);

            } else {
                license = LicenseValidator.validate(licenseString, publicKey, productName, null,
                        null, null, null);
            }

            // An invalid license reports 0 days rather than throwing.
            if (license.getValidationStatus() != ValidationStatus.LICENSE_VALID) {
                return 0;
            }
            int days = license.getLicenseText().getLicenseExpireDaysRemaining(new Date());
            log.debug("expiry duration found is {} days", days);
            //-1 means the license never expires
            if (days == -1) {
                // Maps "never expires" to the largest int, so a check such as days < 30 treats it
                // as far off instead of as already expired.
                return Integer.MAX_VALUE;
            }
            return days;
        } catch (Exception ex) {
            String message = "Failed to Check Expiry Date !";
            log.error(message, ex);
            throw new LicenseException(message);
        }
    }


}
