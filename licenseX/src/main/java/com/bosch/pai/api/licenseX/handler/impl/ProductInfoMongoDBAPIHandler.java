package com.bosch.pai.api.licenseX.handler.impl;

import com.bosch.pai.api.licenseX.handler.ProductInfoAPIHandler;

import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.mongodb.core.MongoOperations;

/**
 * Reads the endpoint to product class mapping from the "uriProductMap" collection: one document
 * per endpoint, {"uri": endpoint, "productClass": LicensedProduct class name}.
 */
public class ProductInfoMongoDBAPIHandler extends ProductInfoAPIHandler {
    private static final Logger log = LoggerFactory.getLogger(ProductInfoMongoDBAPIHandler.class);
    private final MongoOperations mongoOperations;

    public ProductInfoMongoDBAPIHandler(MongoOperations mongoOperations) {
        this.mongoOperations = mongoOperations;
    }

    @Override
    public void loadLicensedProductInfo() {
        log.debug("loadLicensedProductInfo() called");
        for (Document mapping : mongoOperations.getCollection("uriProductMap").find()) {
            loadLicensedProductInfo(mapping.getString("productClass"), mapping.getString("uri"));
        }
    }
}
