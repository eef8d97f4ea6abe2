/*
 * Reads a properties file that maps API endpoint URIs to product class names from a working
 * directory and passes each pair to the inherited static registration, which instantiates the
 * product and stores it in the endpoint map shared by every ProductInfoAPIHandler. Failures
 * reading the file surface as LicenseException, and runtime errors during registration as
 * LicenseValidationException.
 */
package com.bosch.pai.api.licenseX.handler.impl;

import com.bosch.pai.api.licenseX.exceptions.LicenseException;
import com.bosch.pai.api.licenseX.exceptions.LicenseValidationException;
import com.bosch.pai.api.licenseX.handler.ProductInfoAPIHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProductInfoFileAPIHandler extends ProductInfoAPIHandler {
    private static final Logger log = LoggerFactory.getLogger(ProductInfoFileAPIHandler.class);
    private final File workFileDir;

    /**
     * The directory is not checked here; a null value fails with NullPointerException when loading
     * starts, outside the IOException handling.
     */
    public ProductInfoFileAPIHandler(File workFileDir) {
        this.workFileDir = workFileDir;
    }

    /**
     * Reads uriProductMap.properties from workFileDir and registers each entry. A missing or
     * unreadable file throws LicenseException.
     */
    @Override
    public void loadLicensedProductInfo() {
        log.debug("loadLicensedProductInfo() called");
        FileReader reader = null;
        Properties prop = new Properties();
        try {
            try (FileReader fileReader = new FileReader(workFileDir.getAbsolutePath() + "/uriProductMap.properties")) {
                reader = fileReader;
                // FileReader decodes with the platform default charset; each key is an endpoint
                // URI and each value a product class name.
                prop.load(reader);
            }
        } catch (FileNotFoundException e) {
            // FileNotFoundException is a subclass of IOException, so it must be caught first to
            // get the distinct not-found message.
            log.error(workFileDir.getAbsolutePath() + "/uriProductMap.properties not found", e);
            throw new LicenseException("uriProductMap.properties Not found", e);
        } catch (IOException e) {
            log.error("Some error occured while reading uriProductMap.properties", e);
            throw new LicenseException("Some error occured while reading uriProductMap.properties", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    log.error("error occured while closing file reader :", e);
                }
            }
        }

        try {
            log.debug("uri product mapping loaded:");
            // Property order is unspecified, so registration order is too.
            for (String uriKey : prop.stringPropertyNames()) {
                // An entry "/api/v1/=com.x.Prod" registers com.x.Prod under the key "/api/v1/".
                String aProductName = prop.getProperty(uriKey);
                // Class-loading failures are logged inside this call, so only runtime errors reach
                // the catch below. Entries registered before such an error stay registered.
                loadLicensedProductInfo(aProductName, uriKey);
                log.debug("uriKey:  {} , product: {} ", uriKey, aProductName);
            }
        } catch (Exception e) {
            log.error("Not a valid product", e);
            throw new LicenseValidationException("Not a valid product", e);
        }
    }

}
