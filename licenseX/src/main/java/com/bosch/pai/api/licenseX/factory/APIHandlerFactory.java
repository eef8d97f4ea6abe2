package com.bosch.pai.api.licenseX.factory;

import com.bosch.pai.api.licenseX.common.PersistenceType;
import com.bosch.pai.api.licenseX.handler.CustomerInfoAPIHandler;
import com.bosch.pai.api.licenseX.handler.ProductInfoAPIHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *         <p>
 *         Base abstract class for a factory of APIHandlers
 *         </p>
 */
abstract class APIHandlerFactory {

    private static final Logger log = LoggerFactory.getLogger(APIHandlerFactory.class);
    private static final String NOTINSTANTIATE = "createAPIHandlerFactory: could not instantiate ";

    /**
     * Returns null for a null or unknown type and when reflection fails, so callers must check for
     * null.
     */
    public static APIHandlerFactory getFactory(PersistenceType persistenceType) {
        if (PersistenceType.FILE.equals(persistenceType)) {
    		log.debug("APIHandlerFactory::getFactory for persistenceType {}", persistenceType);
            // Loaded by name through reflection. Renaming or moving the class compiles fine but
            // makes this return null at runtime.
            return createAPIHandlerFactory("com.bosch.pai.api.licenseX.factory.FileBasedAPIHandlerFactory");
        }
        if (PersistenceType.MONGODB.equals(persistenceType)) {
    		log.debug("APIHandlerFactory::getFactory for persistenceType {}", persistenceType);
            return createAPIHandlerFactory("com.bosch.pai.api.licenseX.factory.MongoDBBasedAPIHandlerFactory");
        }
        return null;
    }

    /**
     * Creates an API handler for handling customer info
     */
    public abstract CustomerInfoAPIHandler createCustomerInfoAPIHandler();


    /**
     * Creates an API handler for handling product info
     */
    public abstract ProductInfoAPIHandler createProductInfoAPIHandler();

    /**
     * Sets the persistence handle used by the created API handlers.
     *
     * @param workHandle
     */
    public abstract void setWorkHandle(Object workHandle);


    /**
     * The target needs an accessible no-argument constructor. Any failure, including an exception
     * thrown by that constructor, is logged and turned into null.
     */
    private static APIHandlerFactory createAPIHandlerFactory(String className) {
        try {
            return (APIHandlerFactory) Class.forName(className).newInstance();
        } catch (Exception e) {
            log.error(NOTINSTANTIATE + className, e);
        }
        return null;
    }

}
