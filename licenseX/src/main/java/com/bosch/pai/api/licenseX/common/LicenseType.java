package com.bosch.pai.api.licenseX.common;

/**
 *         <p>
 *         Enum catering the type of licenses supported
 *         </p>
 */
public enum LicenseType {
    /**
     * Declaration order fixes ordinal(); reordering changes those values.
     */
    SUBSCRIPTION, FLOATING;
}
