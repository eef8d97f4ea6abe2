package com.bosch.pai.api.licenseX.factory;

import com.bosch.pai.api.licenseX.exceptions.LicenseException;
import com.bosch.pai.api.licenseX.handler.CustomerInfoAPIHandler;
import com.bosch.pai.api.licenseX.handler.ProductInfoAPIHandler;
import com.bosch.pai.api.licenseX.handler.impl.CustomerInfoMongoDBAPIHandler;
import com.bosch.pai.api.licenseX.handler.impl.ProductInfoMongoDBAPIHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.mongodb.core.MongoOperations;

/**
 *
 *         <p>
 *         Factory for creating the various API handlers where the persistence is
 *         MongoDB, reached through a spring-data MongoOperations handle.
 *         </p>
 *
 */
class MongoDBBasedAPIHandlerFactory extends APIHandlerFactory {

    private static final Logger log = LoggerFactory.getLogger(MongoDBBasedAPIHandlerFactory.class);

    /**
     * Static, so setWorkHandle on any instance sets the handle for all of them.
     */
    private static MongoOperations mongoOperations;

    @Override
    public CustomerInfoAPIHandler createCustomerInfoAPIHandler() {
        // Passes null if setWorkHandle has not been called yet.
        return new CustomerInfoMongoDBAPIHandler(mongoOperations);
    }

    @Override
    public ProductInfoAPIHandler createProductInfoAPIHandler() {
        return new ProductInfoMongoDBAPIHandler(mongoOperations);
    }

    @Override
    public void setWorkHandle(Object workHandle) {
        log.debug("MongoDBBasedAPIHandlerFactory::setWorkHandle() called");
        if (workHandle instanceof MongoOperations) {
            mongoOperations = (MongoOperations) workHandle;
        } else {
            log.error("Not a valid MongoDB handle");
            throw new LicenseException("Not a valid MongoDB handle");
        }
    }
}
