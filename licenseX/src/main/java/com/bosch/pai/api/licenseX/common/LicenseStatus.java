package com.bosch.pai.api.licenseX.common;

/**
 * Enum catering to the various statuses supported by the LicenseX APIs
 */
public enum LicenseStatus {

    /**
     * LicenseValidationException also carries one of these to say why validation failed.
     */
    VALID,
    ACTIVATED,
    ACTIVATION_PENDING,
    DEACTIVATED,
    EXPIRED,
    EXCEEDED_ALLOWED_LIMIT,
    INVALID,
    ACTIVATION_NOT_REQUIRED,
    DEACTIVATION_NOT_ALLOWED

}
