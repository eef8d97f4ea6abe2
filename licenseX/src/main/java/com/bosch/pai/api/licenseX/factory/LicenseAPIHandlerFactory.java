/*
 * Maps a LicenseEngineType to the fully qualified name of a handler class and instantiates that
 * class reflectively through its no-argument constructor. Loading by name means the handler
 * classes need only be present on the classpath at runtime. A class that is missing, inaccessible
 * or not instantiable is logged and yields null instead of an exception, so callers must check the
 * result.
 */
package com.bosch.pai.api.licenseX.factory;

import com.bosch.pai.api.licenseX.common.LicenseEngineType;
import com.bosch.pai.api.licenseX.exceptions.LicenseException;
import com.bosch.pai.api.licenseX.handler.LicenseAPIHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 *         <p>
 *              Factory to create a client/server License Handler depending upon the enum type
 *         </p>
 */
public class LicenseAPIHandlerFactory {

    private static final Logger log = LoggerFactory.getLogger(LicenseAPIHandlerFactory.class);
    private static final String FAILEDTOINSTANTIATE = 
                        "LicenseAPIHandlerFactory::createClientLicenseHandler() failed to instantiate ";

    /**
     * Not instantiable; the class is used only through its static method.
     */
    private LicenseAPIHandlerFactory() {

    }

    public static LicenseAPIHandler createLicenseAPIHandler(LicenseEngineType licenseEngineName) {
		log.debug("LicenseAPIHandlerFactory::createLicenseAPIHandler() called for License Engine type {}",
                                licenseEngineName);

        // A null engine type throws NullPointerException here, since switching on an enum
        // dereferences it.
        switch(licenseEngineName) {
            case SERVER_LICENSE_4_J: 
                return createClientLicenseHandler(
                        "com.bosch.pai.api.licenseX.handler.impl.license4j.ServerLicenseAPIHandler");

            case CLIENT_LICENSE_4_J:
                return createClientLicenseHandler(
                        "com.bosch.pai.api.licenseX.handler.impl.license4j.ClientLicenseAPIHandler");


            // Unlike the other two cases, this class lies outside the licenseX handler package.
            case CLIENT_LICENSE:
                return createClientLicenseHandler("com.bosch.pai.comms.util.ClientLicenseHandler");


            // Reached only by a constant added to LicenseEngineType without a matching case here.
            default:
                log.error("License Engine type unknown");
                throw new LicenseException("License Engine type unknown");
        }

    }

    private static LicenseAPIHandler createClientLicenseHandler(String className) {
        try {
            // A loaded class that does not implement LicenseAPIHandler raises ClassCastException,
            // which the handlers below do not catch.
            return (LicenseAPIHandler) Class.forName(className).newInstance();
        } catch (InstantiationException e) {
            log.error(FAILEDTOINSTANTIATE + className, e);
        } catch (IllegalAccessException e) {
            log.error(FAILEDTOINSTANTIATE + className, e);
        } catch (ClassNotFoundException e) {
            log.error(FAILEDTOINSTANTIATE + className, e);
        }
        return null;
    }
}
