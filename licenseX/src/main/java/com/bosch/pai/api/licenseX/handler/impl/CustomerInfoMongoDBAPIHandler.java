/*
 * Loads a customer's product licenses from MongoDB into the inherited customerLicensedProductMap
 * and writes them back as one document per product. Both methods go through the MongoOperations
 * handle given at construction, so that handle must not be null by the time they run.
 */
package com.bosch.pai.api.licenseX.handler.impl;

import com.bosch.pai.api.licenseX.common.LicenseCustomer;
import com.bosch.pai.api.licenseX.exceptions.LicenseCustomerNotFoundException;
import com.bosch.pai.api.licenseX.handler.CustomerInfoAPIHandler;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.ReplaceOptions;

import java.util.HashMap;
import java.util.Map;

import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.mongodb.core.MongoOperations;

/**
 * Keeps customers' licenses in the "customerLicense" collection: one document per customer and
 * product, {"customerId", "productName", "licenseString"}.
 */
public class CustomerInfoMongoDBAPIHandler extends CustomerInfoAPIHandler {
    private static final Logger log = LoggerFactory.getLogger(CustomerInfoMongoDBAPIHandler.class);
    private static final String COLLECTION = "customerLicense";
    private final MongoOperations mongoOperations;

    public CustomerInfoMongoDBAPIHandler(MongoOperations mongoOperations) {
        this.mongoOperations = mongoOperations;
    }

    @Override
    public void loadCustomerLicenseInfo(String customerId) {
        log.debug("loadCustomerLicenseInfo() called for customerId: {} ", customerId);
        // Later documents with the same productName overwrite earlier ones in this map.
        Map<String, String> productLicenseMap = new HashMap<>();
        for (Document license : mongoOperations.getCollection(COLLECTION).find(Filters.eq("customerId", customerId))) {
            productLicenseMap.put(license.getString("productName"), license.getString("licenseString"));
        }
        // A customer with no documents leaves the cache untouched, so an entry loaded earlier
        // stays.
        if (!productLicenseMap.isEmpty()) {
            customerLicensedProductMap.put(customerId, productLicenseMap);
        }
    }

    /**
     * Replaces the stored license of each product the customer carries.
     */
    @Override
    public void updateCustomerLicenseInfo(LicenseCustomer customer) {
        // Checked before any write, so an invalid customer changes nothing in the collection.
        if (customer == null || customer.getCustomerId() == null || customer.getCustomerId().isEmpty()) {
            log.error("customerId: not found");
            throw new LicenseCustomerNotFoundException("customerId: not found");
        }
        for (String productName : customer.getCustomerProductSet()) {
            // Upsert keyed by customerId and productName: an existing pair is replaced whole and a
            // missing one is inserted, so repeated updates keep one document per pair. Products
            // stored earlier but absent from this customer are left in place.
            mongoOperations.getCollection(COLLECTION).replaceOne(
                    Filters.and(Filters.eq("customerId", customer.getCustomerId()), Filters.eq("productName", productName)),
                    new Document("customerId", customer.getCustomerId()).append("productName", productName)
                            .append("licenseString", customer.getLicenseString(productName)),
                    new ReplaceOptions().upsert(true));
        }
    }
}
