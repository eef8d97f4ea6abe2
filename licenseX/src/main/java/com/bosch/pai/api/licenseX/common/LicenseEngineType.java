package com.bosch.pai.api.licenseX.common;

/**
 *         <p>
 *         Enum catering the currently supported License Engines. There will be
 *         one implementation type for each engine type returned
 *         </p>
 */
public enum LicenseEngineType {
    /**
     * Each constant maps to one handler class in LicenseAPIHandlerFactory.
     */
    CLIENT_LICENSE_4_J,
    SERVER_LICENSE_4_J,
    CLIENT_LICENSE;
}
