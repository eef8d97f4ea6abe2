/*
 * Both operations first validate the license string that info holds under the product name. They
 * then ask license4j to activate or deactivate it, write any license string that call returns back
 * into info, and report the status that getLicenseStatus gives for the result. The customHWID
 * argument selects the custom-hardware path; the three-argument overloads pass null and so always
 * take the standard one.
 */
package com.bosch.pai.api.licenseX.handler.impl.license4j;

import com.bosch.pai.api.licenseX.common.LicenseStatus;
import com.bosch.pai.api.licenseX.exceptions.LicenseException;
import com.bosch.pai.api.licenseX.handler.LicenseAPIHandler;
import com.license4j.License;
import com.license4j.LicenseValidator;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Activation and deactivation through the license4j runtime, shared by the server and client
 * handlers. The license string is taken from info under the product name, and the string license4j
 * hands back is left there for the caller to store.
 */
abstract class License4jAPIHandler extends LicenseAPIHandler {
    private static final Logger log = LoggerFactory.getLogger(License4jAPIHandler.class);

    @Override
    public LicenseStatus activateLicense(String pubKey, String productName, Map<String, String> info) {
        return activateLicense(pubKey, productName, info, null);
    }

    @Override
    public LicenseStatus activateLicense(String pubKey, String productName, Map<String, String> info,
                                         String customHWID) {
        log.debug("activateLicense( {} , {} ) called", productName, customHWID);
        // A failure while validating surfaces as LicenseException before any activation is tried.
        License license = validate(pubKey, productName, info.get(productName), customHWID);
        // A non-empty customHWID selects autoActivateWithCustomHardwareID; null or "" selects
        // autoActivate.
        License activated = isCustom(customHWID) ? LicenseValidator.autoActivateWithCustomHardwareID(license, customHWID)
                : LicenseValidator.autoActivate(license);
        return keep(pubKey, productName, info, activated, customHWID);
    }

    @Override
    public LicenseStatus deactivateLicense(String pubKey, String productName, Map<String, String> info) {
        return deactivateLicense(pubKey, productName, info, null);
    }

    @Override
    public LicenseStatus deactivateLicense(String pubKey, String productName, Map<String, String> info,
                                           String customHWID) {
        log.debug("deactivateLicense( {} , {} ) called", productName, customHWID);
        License license = validate(pubKey, productName, info.get(productName), customHWID);
        // Deactivation uses one call in both cases; customHWID only changes how the license is
        // validated and how its status is read.
        return keep(pubKey, productName, info, LicenseValidator.autoDeactivate(license), customHWID);
    }

    private static boolean isCustom(String customHWID) {
        return customHWID != null && !customHWID.isEmpty();
    }

    /**
     * Every exception from license4j, checked or not, is wrapped in a LicenseException with the
     * same message, so callers see one failure type.
     */
    private static License validate(String pubKey, String productName, String licenseString, String customHWID) {
        try {
            return isCustom(customHWID)
                    ? LicenseValidator.validateWithCustomHardwareID(licenseString, pubKey, productName, null, null,
                    customHWID, null, null)
                    : LicenseValidator.validate(licenseString, pubKey, productName, null, null, null, null);
        } catch (Exception ex) {
            String message = "Could not retrieve license info";
            log.error(message, ex);
            throw new LicenseException(message, ex);
        }
    }

    /**
     * Puts the changed license string under the product name and returns its status.
     */
    private LicenseStatus keep(String pubKey, String productName, Map<String, String> info, License changed,
                               String customHWID) {
        // Without a returned string the previous entry stays, so the status is read from the old
        // license. info is the caller's map and is changed in place.
        if (changed.getLicenseString() != null) {
            info.put(productName, changed.getLicenseString());
        }
        return getLicenseStatus(pubKey, productName, info.get(productName), customHWID);
    }
}
