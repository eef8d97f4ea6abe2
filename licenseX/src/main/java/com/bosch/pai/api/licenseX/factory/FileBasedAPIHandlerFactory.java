/*
 * Builds file-backed customer and product info handlers that share one configuration directory.
 * setWorkHandle must be called first: it checks that the given object is an existing File, stores
 * it in a static field and scans it for licensed_products_jar_name.txt, whose trimmed content
 * becomes the licensed products jar name. Handlers created before any such call receive a null
 * directory. Because the directory is static, a later setWorkHandle on any instance changes it for
 * every handler created afterwards.
 */
package com.bosch.pai.api.licenseX.factory;

import com.bosch.pai.api.licenseX.exceptions.LicenseException;
import com.bosch.pai.api.licenseX.handler.CustomerInfoAPIHandler;
import com.bosch.pai.api.licenseX.handler.ProductInfoAPIHandler;
import com.bosch.pai.api.licenseX.handler.impl.CustomerInfoFileAPIHandler;
import com.bosch.pai.api.licenseX.handler.impl.ProductInfoFileAPIHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 *         <p>
 *         Factory for creating the various API handlers where the persistence is
 *         using files as the storage mechanism.
 *         </p>
 *
 */
class FileBasedAPIHandlerFactory extends APIHandlerFactory {

    private static final Logger log = LoggerFactory.getLogger(FileBasedAPIHandlerFactory.class);

    private static File licenseConfigDir;

    @Override
    public CustomerInfoAPIHandler createCustomerInfoAPIHandler() {
        return new CustomerInfoFileAPIHandler(licenseConfigDir);
    }

    @Override
    public ProductInfoAPIHandler createProductInfoAPIHandler() {
        return new ProductInfoFileAPIHandler(licenseConfigDir);
    }

    private static void setLicenseConfigDir(File licenseConfigDir) {
        FileBasedAPIHandlerFactory.licenseConfigDir = licenseConfigDir;

        for (File file : licenseConfigDir.listFiles()) {
            // Strips the parent path and its separator, leaving only the entry name; for example
            // /cfg/licensed_products_jar_name.txt with parent /cfg gives
            // licensed_products_jar_name.txt.
            String fileName = file.getAbsolutePath().substring(file.getParent().length() + 1);

            if (fileName.equals("licensed_products_jar_name.txt") == false)
                continue;

            try {
                // Reads the whole file with the platform default charset; trim then drops
                // surrounding whitespace such as a trailing newline.
                String jarFileName = new String(Files.readAllBytes(file.toPath()));
                ProductInfoAPIHandler.setLicensedProductsJarName(jarFileName.trim());
            } catch (IOException ex) {
                // A read failure is only logged, leaving the jar name unset, and the scan still
                // ends below.
                log.error(ex.getMessage(), ex);
            }

            // Stops after the matching entry, since no other entry in the directory can have the
            // same name.
            break;
        }
    }

    /**
     * Directly sets the key/value storage provided by file system
     */
    @Override
    public void setWorkHandle(Object workHandle) {
        log.debug("FileBasedAPIHandlerFactory::setWorkHandle() called");

        // Any non-File handle, including null, fails this test and is rejected with
        // LicenseException.
        if (workHandle instanceof File) {
            File workDir = (File) workHandle;

            if (!workDir.exists()) {
                log.error("{} does not exist", workDir.getAbsolutePath());
                throw new LicenseException(workDir.getAbsolutePath() + " does not exist");
            }
            setLicenseConfigDir(workDir);
        } else {
            log.error("Not a valid workDir");
            throw new LicenseException("Not a valid workDir");
        }
    }
}
