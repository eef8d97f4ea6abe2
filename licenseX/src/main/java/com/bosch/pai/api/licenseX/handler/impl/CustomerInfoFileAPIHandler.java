/*
 * Stores customer licenses as files in workFileDir named "<customerId>.<productClassName>.<ext>".
 * Loading scans that directory, instantiates each product class only to obtain its name(), and
 * prefers an override "<customerId>.<productName>.lic" when present. It puts the result into the
 * inherited static cache. Updating writes each product's license string to
 * "<customerId>.<productClassName>.lic", a name the next load picks up. Updates touch only the
 * files, not the cache, so a customer already cached keeps the old map until reloaded.
 */
package com.bosch.pai.api.licenseX.handler.impl;

import com.bosch.pai.api.licenseX.common.LicenseCustomer;
import com.bosch.pai.api.licenseX.common.LicensedProduct;
import com.bosch.pai.api.licenseX.exceptions.LicenseCustomerNotFoundException;
import com.bosch.pai.api.licenseX.handler.CustomerInfoAPIHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomerInfoFileAPIHandler extends  CustomerInfoAPIHandler {
    private static final Logger log = LoggerFactory.getLogger(CustomerInfoFileAPIHandler.class);
    /**
     * Must name a directory: listFiles returns null otherwise, and the scan then throws
     * NullPointerException.
     */
    private final File workFileDir;

    public CustomerInfoFileAPIHandler(File workFileDir) {
        this.workFileDir = workFileDir;
    }

    /**
     * Builds the product-name-to-license map for one customer from the files in workFileDir. A file
     * whose middle part names no class, such as a "<customerId>.<productName>.lic" override, is
     * passed over; any other checked failure ends the scan, so files listed after it are skipped;
     * runtime errors propagate.
     */
    @Override
    public void loadCustomerLicenseInfo(String customerId) {
        log.debug("loadCustomerLicenseInfo() called for customerId: {} ", customerId);

        final File folder = workFileDir;
        final File[] listOfFiles = folder.listFiles();
        String productId = null;
        String client = null;
        // A single map is shared by all of this customer's files and is put into the cache after
        // each product, so a scan that stops early leaves the products read so far cached.
        Map<String,String> productLicenseMap = new HashMap<>();

        try {
            for (final File file : listOfFiles) {
                if (file.isFile() && file.exists()) {
                    String filename = file.getName();
                    // file names have the form <customerId>.<productClassName>.<ext>
                    client = filename.substring(0, filename.indexOf('.'));
                    if (client.equals(customerId)) {
                        productId = filename.substring(filename.indexOf('.') + 1, filename.lastIndexOf('.'));
                        // The file is read before the class check, so a file that is later passed
                        // over is still read, and a read failure ends the scan.
                        String lic = readFile(folder.getAbsolutePath() + "/" + filename);
                        String productName;
                        try {
                            productName = ((LicensedProduct) (Class.forName(productId).
                                    newInstance())).name();
                        } catch (ClassNotFoundException e) {
                            log.debug("{} names no product class, passed over", filename);
                            continue;
                        }
                        // The override file is keyed by the product's name() rather than its
                        // class. For example, when com.x.Prod.name() returns "Prod", the override
                        // is "c1.Prod.lic".
                        File licFile = new File(folder.getAbsolutePath() + "/" + client + "." + productName + ".lic");
                        if (licFile.isFile() && file.exists()) {
                            lic = readFile(licFile.getAbsolutePath());
                        }
                        // If two files resolve to the same product name, the one listed later
                        // replaces the earlier entry.
                        productLicenseMap.put(productName, lic);
                        customerLicensedProductMap.put(client,productLicenseMap);
                    }
                }
            }
        } catch (IOException | IllegalAccessException | InstantiationException e) {
            // The failure is only logged at debug level; callers then see whatever this scan had
            // cached before stopping.
            log.debug("Failed to read {} license for user: {}", productId, client);
        }
    }

    /**
     * Every line, including the last, ends with "\n" in the result, so a file containing "abc"
     * with no newline returns "abc\n".
     */
    private String readFile(String fileName) throws IOException {
        log.debug("readFile( {} ) called", fileName);
        BufferedReader br = new BufferedReader(new FileReader(fileName));
        try {
            StringBuilder sb = new StringBuilder();
            String line = br.readLine();

            while (line != null) {
                sb.append(line);
                sb.append("\n");
                line = br.readLine();
            }
            return sb.toString();
        } finally {
            br.close();
        }
    }

    @Override
    public void updateCustomerLicenseInfo(LicenseCustomer customer) {
        // A null customer or a missing id throws, while an empty product set returns without
        // writing anything.
        if(customer == null) {
            log.error("null customer cannot be updated");
            throw new LicenseCustomerNotFoundException("null customer cannot be updated");
        }

        String customerId = customer.getCustomerId();
        Set<String> productsToBeUpdated = customer.getCustomerProductSet();
        if (customerId == null || customerId.isEmpty()) {
            log.error("customerId: not found");
            throw new LicenseCustomerNotFoundException("customerId: not found");
        } else if (productsToBeUpdated == null || productsToBeUpdated.isEmpty()) {
            log.debug("No product to be updated for customerId: {}", customerId);
            return;
        }

        for (String productClassName : productsToBeUpdated) {
            // The name uses the class name, so the load pass can resolve it through Class.forName;
            // an existing file of that name is overwritten.
            String licenseFileName = customerId + "." + productClassName + ".lic";

            FileWriter writer = null;
            try {
                writer
                        = new FileWriter(workFileDir.getAbsolutePath() + "/" + licenseFileName);
                writer.write(customer.getLicenseString(productClassName));
            } catch (Exception ex) {
                log.error("Error occured while updating '" + customerId + "' license info for product:"
                        + productClassName, ex);
            } finally {
                // Closing in finally releases the file even when the write throws.
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        log.error(e.getMessage());
                    }
                }
            }
        }
    }

}
