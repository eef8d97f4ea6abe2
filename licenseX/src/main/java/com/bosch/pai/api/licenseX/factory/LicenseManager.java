/*
 * A static facade that decides and changes a customer's license state for a product. Callers first
 * hand over a persistence handle through setLicenseWorkDir or setMongoDBHandle, then call connect,
 * which builds the license engine handler, gets the product and customer handlers from the
 * persistence factory, and loads product data. These static handlers are shared by every later
 * call. validateLicense looks up the product and returns VALID early when neither the product nor
 * the given call type needs a license; otherwise it passes the product's public key and the
 * customer's stored license string to the engine. The activation and deactivation methods validate
 * first, act only from ACTIVATION_PENDING or ACTIVATED respectively, and then write the customer's
 * license string back through the customer handler.
 */
package com.bosch.pai.api.licenseX.factory;

import com.bosch.pai.api.licenseX.common.LicenseCustomer;
import com.bosch.pai.api.licenseX.common.LicenseEngineType;
import com.bosch.pai.api.licenseX.common.LicenseStatus;
import com.bosch.pai.api.licenseX.common.LicensedProduct;
import com.bosch.pai.api.licenseX.common.PersistenceType;
import com.bosch.pai.api.licenseX.exceptions.LicenseException;
import com.bosch.pai.api.licenseX.handler.CustomerInfoAPIHandler;
import com.bosch.pai.api.licenseX.handler.LicenseAPIHandler;
import com.bosch.pai.api.licenseX.handler.ProductInfoAPIHandler;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Entry point for validating, activating and deactivating product licenses.
 */

public class LicenseManager {

    /**
     * Private so the class is used only through its static methods.
     */
    private LicenseManager() {

    }

    private static final Logger log = LoggerFactory.getLogger(LicenseManager.class);

    /**
     * Assigned in connect and used there to load product data; the product lookups in the other
     * methods go through static methods of ProductInfoAPIHandler instead.
     */
    private static ProductInfoAPIHandler productInfoAPIHandler;
    /**
     * Engine that computes status, days to expiry and activation changes; it stays null until
     * connect has run, so connect is a precondition for every method that reaches it.
     */
    private static LicenseAPIHandler licenseAPIHandler;
    /**
     * Reads and writes each customer's map of product name to license string; set in connect.
     */
    private static CustomerInfoAPIHandler customerInfoAPIHandler;

    /**
     * Shared text fragments for the debug messages below.
     */
    private static final String KEY = "key :";
    private static final String PRODUCTNAME = ", productName:";
    private static final String PRODUCTLICENSEMAP = "productLicenseMap content:";
    private static final String CUSTOMERID = "customerId:";
    private static final String LICENSESTRINGVALUE = ", value :<product license string>";
    /**
     * Appended to debug lines when a call type of a licensed product is exempt from licensing.
     */
    private static final String DOES_NOT_REQUIRE_LICENSE =" does not require license";



    /**
     * Sets the work directory used by the file based handler factory
     * @param workDir should be of <code> filePath type </code>
     * @exception LicenseException if any operation fails
     */

    public static void setLicenseWorkDir(Object workDir) {
        // The factory class is found by name at run time, so a missing class, a failed constructor
        // or a rejected handle all land in the catch below.
        try{
            ((APIHandlerFactory)Class.forName("com.bosch.pai.api.licenseX.factory.FileBasedAPIHandlerFactory").newInstance()).setWorkHandle(workDir);
        } catch (Exception ex){
            String msg = "setLicenseWorkDir() could not set work dir or failed to instantiate FileBasedAPIHandlerFactory";
            log.error(msg);
            // Every failure is rethrown as LicenseException, which is unchecked since this method
            // declares no throws, with the original cause attached.
            throw new LicenseException(msg, ex);
        }
    }


    /***
     * Sets the MongoDB handle
     * @param mongoDBHandle MongoDB handle
     */
    public static void setMongoDBHandle(Object mongoDBHandle) {
        // Same reflective pattern as setLicenseWorkDir for the MongoDB factory; here the cause is
        // also written to the error log.
        try{
            ((APIHandlerFactory)Class.forName("com.bosch.pai.api.licenseX.factory.MongoDBBasedAPIHandlerFactory").newInstance()).setWorkHandle(mongoDBHandle);
        } catch (Exception ex){
            String msg = "setMongoDBHandle() could not set dbHandle or failed to instantiate MongoDBBasedAPIHandlerFactory";
            log.error(msg, ex);
            throw new LicenseException(msg,ex);
        }
    }


    /**
     * This API loads all necessary resources required for validating license
     * @param persistenceType
     * @param licenseEngineName
     */
    public synchronized static void connect(PersistenceType persistenceType, LicenseEngineType licenseEngineName){
        log.debug("connect() called for persistenceType: {} and licenseEngineName : {} ", persistenceType, licenseEngineName);
        // The engine handler is replaced before the persistence factory is checked, so it changes
        // even when connect then throws.
        licenseAPIHandler = LicenseAPIHandlerFactory.createLicenseAPIHandler(licenseEngineName);
        log.debug("licenseAPIHandler created for {}", licenseEngineName);
        APIHandlerFactory apiHandlerFactory = APIHandlerFactory.getFactory(persistenceType);

        log.debug("APIHandlerFactory created for {}", persistenceType);
        // A null factory means the persistence type has no factory; connect throws before the
        // product and customer handlers are replaced.
        if(apiHandlerFactory == null) {
            log.error("Could not connect successfully");
            throw new LicenseException("Could not connect successfully");
        }

        productInfoAPIHandler = apiHandlerFactory.createProductInfoAPIHandler();
        log.debug("ProductInfoAPIHandler created");
        customerInfoAPIHandler = apiHandlerFactory.createCustomerInfoAPIHandler();
        log.debug("CustomerInfoAPIHandler created");

        try {
            // A NullPointerException while loading product data is read as a persistence handle
            // that was never set, and is turned into a LicenseException naming the setter to call
            // first.
            productInfoAPIHandler.loadLicensedProductInfo();
            log.debug("LicensedProductInfo loaded");
        } catch (NullPointerException ex) {
            log.error(ex.getMessage());
            switch (persistenceType) {
                case FILE:
                    log.error("LicenseManager.setLicenseWorkDir() not called before");
                    throw new LicenseException("LicenseManager.setLicenseWorkDir() not called before");
                case MONGODB:
                    log.error("LicenseManager.setMongoDBHandle() not called before");
                    throw new LicenseException("LicenseManager.setMongoDBHandle() not called before");
                // For any other persistence type the exception is only logged, and connect returns
                // normally.
                default:
                    break;
            }
        }
    }


    /**
     *
     * @param uri should be of <code> URI type </code>
     * @return the product name
     */
    public static String getProductNameFromURI(String uri) {
        // Resolves the URI to a licensed product through ProductInfoAPIHandler and returns that
        // product's name().
        return ProductInfoAPIHandler.getLicensedProductFromAPI(uri).name();
    }
    /**
     * This API provides overloaded validateLicense() API without a custom hardware id
     *
     * @param customerId
     * @param productName
     * @param methodType
     * @return <code> LicenseStatus</code>
     */

    public static LicenseStatus validateLicense(String customerId, String productName, String methodType) {
        // A null custom hardware id is passed on to the engine as is.
        return validateLicense(customerId,productName,methodType,null);
    }

    /**
     * This API provides validations for license
     * @param customerId
     * @param productName
     * @param methodType:  the method parameter can be java or GET or POST or PUT or DELETE, is used for defining request made from webservice clients(<b> client such as browsers </b>
     * will use method types <b> GET, POST and PUT and DELETE</b>) 
     * or through plain Java client(covered by <b> java </b> parameter)
     * @param customHWID:  custom hardware id, normally null
     */

    public static LicenseStatus validateLicense(String customerId, String productName, String methodType, String customHWID) {
        log.debug("Validate license for customerId: {}  productName: {} , methodType: {} customHWID: {}",customerId, productName, methodType, customHWID);
        // Rejects input only when all three arguments are null; for example, a null customerId
        // with a product name set still proceeds to the product lookup.
        if (!(null==customerId && null==productName && null==methodType)) {
            // An unknown product name ends in LicenseException rather than a status.
            LicensedProduct aProduct = ProductInfoAPIHandler.getLicensedProduct(productName);
            if (aProduct == null) {
                throw new LicenseException("Could not find product");
            } else {
                // A product that needs no license is VALID for every caller and method type, and
                // no customer data is read.
                if(!aProduct.isProductLicensed()) {
                    log.debug("product:{} is not a licensedProduct", productName);
                    return LicenseStatus.VALID;
                }
                // A null methodType becomes an empty string, because switching on a null String
                // throws NullPointerException. The empty string, and any unlisted value such as
                // "PATCH" or lowercase "get", falls to default, so the full license check below
                // always runs for it.
                switch (methodType == null ? "" : methodType) {
                    case "GET":
                        if (!aProduct.isHttpGETLicensed()) {
                            log.debug("HTTP GET for product: {} : {}", productName,DOES_NOT_REQUIRE_LICENSE);
                            return LicenseStatus.VALID;
                        }
                        break;
                    case "POST":
                        if (!aProduct.isHttpPOSTLicensed()) {
                            log.debug("HTTP POST for product: {} : {}", productName,DOES_NOT_REQUIRE_LICENSE);
                            return LicenseStatus.VALID;
                        }
                        break;
                    case "PUT":
                        if (!aProduct.isHttpPUTLicensed()) {
                            log.debug("HTTP PUT for product: {} : {}", productName,DOES_NOT_REQUIRE_LICENSE);
                            return LicenseStatus.VALID;
                        }
                        break;
                    case "DELETE":
                        if (!aProduct.isHttpDELETELicensed()) {
                            log.debug("HTTP DELETE for product: {} : {}", productName,DOES_NOT_REQUIRE_LICENSE);
                            return LicenseStatus.VALID;
                        }
                        break;
                    case "java":
                        if (!aProduct.isJavaCallLicensed()) {
                            log.debug("java client for product: {} : {}", productName,DOES_NOT_REQUIRE_LICENSE);
                            return LicenseStatus.VALID;
                        }
                        break;
                    default:
                        break;
                }
                // Reached only when the call type needs a license. The customer's string for this
                // product is looked up by productName and may be null if the map has no such key.
                // The engine then decides the status from the product's public key, that string
                // and the optional hardware id.
                Map<String, String> productLicenseMap = customerInfoAPIHandler.getCustomerLicenseInfo(customerId);
                return licenseAPIHandler.getLicenseStatus(aProduct.getPublicKey(), productName, productLicenseMap.get(productName), customHWID);
            }
        } else {
            throw new LicenseException("Invalid Input parameters");
        }
    }


    /**
     * Utility function for license expiry
     * @param customerId
     * @param productName
     * @return days left before the license expires
     */
    public static int getDaysBeforeLicenseExpiry(String customerId, String productName) {
        log.debug("getDaysBeforeLicenseExpiry() called for customerId: {} : {} : {}",customerId, PRODUCTNAME, productName);
        LicensedProduct aProduct = ProductInfoAPIHandler.getLicensedProduct(productName);
        // A product without licensing reports Integer.MAX_VALUE days, meaning it does not expire.
        if(!aProduct.isProductLicensed())
        {
            log.debug("{} does not require license, hence expiry duration is maximum",productName);
            return Integer.MAX_VALUE;
        }
        else {
            Map<String, String> productLicenseMap = customerInfoAPIHandler.getCustomerLicenseInfo(customerId);
            log.debug(PRODUCTLICENSEMAP);
            // Writes one debug line per product key in the customer's map.
            for (String key : productLicenseMap.keySet()) {
                log.debug(KEY, key, LICENSESTRINGVALUE);
            }
            // Here the product's own name() is the map key and engine argument, not the
            // productName argument.
            return licenseAPIHandler.getNumOfDaysBeforeLicExpiry(aProduct.getPublicKey(), aProduct.name(), productLicenseMap.get(aProduct.name()));
        }
    }

    /****
     * Utility function for Activation of new license, which moves status from ACTIVATION_PENDING to ACTIVATED
     * @param customerId
     * @param productName
     * @return the resulting license status
     */
    public static LicenseStatus activateLicense(String customerId, String productName) {
        log.debug("activateLicense() called for customerId: {}  and productName: {}", customerId, productName);
        Map<String, String> productLicenseMap =null;
        // A null method type skips every per-method exemption in validateLicense, so the status
        // comes from the engine whenever the product is licensed; activation goes ahead only when
        // that status is ACTIVATION_PENDING.
        LicenseStatus licenseStatus = validateLicense(customerId, productName, null);
        if (licenseStatus == LicenseStatus.ACTIVATION_PENDING) {
            LicensedProduct aProduct = ProductInfoAPIHandler.getLicensedProduct(productName);
            // A product without licensing answers ACTIVATION_NOT_REQUIRED instead of being
            // activated.
            if (aProduct != null && !aProduct.isProductLicensed()) {
                log.debug("ACTIVATION_NOT_REQUIRED for {}", aProduct);
                return LicenseStatus.ACTIVATION_NOT_REQUIRED;
            } else {
                 productLicenseMap = customerInfoAPIHandler.getCustomerLicenseInfo(customerId);
                log.debug(PRODUCTLICENSEMAP);
                for (String key : productLicenseMap.keySet()) {
                    log.debug(KEY, key, LICENSESTRINGVALUE);
                }
                if(aProduct!=null) {
                    // The engine gets the customer's whole map; after this call the code reads
                    // this product's string back from that same map to persist it.
                    licenseStatus = licenseAPIHandler.activateLicense(aProduct.getPublicKey(), productName, productLicenseMap);
                }
            }
        } else {
            // Every status other than ACTIVATION_PENDING is returned unchanged, and nothing is
            // written.
            log.debug("Only ACTIVATION_PENDING status can be ACTIVATED. Current status is {}", licenseStatus);
            return licenseStatus;
        }
        // The record sent for update carries only the customer id and this product's license
        // string, not the rest of the map.
        LicenseCustomer customer = new LicenseCustomer();
        customer.setCustomerId(customerId);
        customer.addLicenseString(productName, productLicenseMap.get(productName));
        customerInfoAPIHandler.updateCustomerLicenseInfo(customer);
        log.debug(CUSTOMERID, customerId, " licenseInfo is updated after activation call");
        return licenseStatus;
    }

    /**
     * Sibling to above API for HWID based activataion
     * @param customerId
     * @param productName
     * @param HWID
     * @return the resulting license status
     */
    public static LicenseStatus activateLicenseForHWID(String customerId, String productName, String HWID) {
        log.debug("activateLicenseForHWID() called for customerId: {} productName : {} and HWID : {}", customerId, productName, HWID);
        Map<String, String> productLicenseMap =null;
        // Same flow as activateLicense, with the hardware id passed both to validation and to the
        // engine's activation.
        LicenseStatus licenseStatus = validateLicense(customerId, productName, null, HWID);
        if (licenseStatus == LicenseStatus.ACTIVATION_PENDING) {
            LicensedProduct aProduct = ProductInfoAPIHandler.getLicensedProduct(productName);
            if (aProduct != null && !aProduct.isProductLicensed()) {
                log.debug("ACTIVATION_NOT_REQUIRED for {}", aProduct);
                return LicenseStatus.ACTIVATION_NOT_REQUIRED;
            } else {
                 productLicenseMap = customerInfoAPIHandler.getCustomerLicenseInfo(customerId);
                log.debug(PRODUCTLICENSEMAP);
                for (String key : productLicenseMap.keySet()) {
                    log.debug(KEY, key, LICENSESTRINGVALUE);
                }
                if(aProduct!=null) {
                    licenseStatus = licenseAPIHandler.activateLicense(aProduct.getPublicKey(), productName, productLicenseMap, HWID);
                }
            }
        } else {
            // As in activateLicense, any other status is returned unchanged and nothing is
            // written.
            log.debug("Only ACTIVATION_PENDING status can be ACTIVATED. Current status is {}", licenseStatus);
            return licenseStatus;
        }
        LicenseCustomer customer = new LicenseCustomer();
        customer.setCustomerId(customerId);
        // Persists only this product's string, as read from the map after the engine call.
        customer.addLicenseString(productName, productLicenseMap.get(productName));
        customerInfoAPIHandler.updateCustomerLicenseInfo(customer);
        log.debug(CUSTOMERID, customerId, " licenseInfo is updated after activation call");
        return licenseStatus;
    }

    /**
     * Deactivation of an activated license, which is only allowed from ACTIVATED status
     * @param customerId
     * @param productName
     * @return the resulting license status
     */

    public static LicenseStatus deactivateLicense(String customerId, String productName) {
        log.debug("activateLicense() called for customerId: {} and productName : {}", customerId, productName);
        Map<String, String> productLicenseMap =null;
        // Same validate-first pattern as activation, but here only ACTIVATED allows the engine to
        // deactivate.
        LicenseStatus licenseStatus = validateLicense(customerId, productName, null);
        if (licenseStatus == LicenseStatus.ACTIVATED) {
            LicensedProduct aProduct = ProductInfoAPIHandler.getLicensedProduct(productName);
            if (aProduct != null && !aProduct.isProductLicensed()) {
                log.debug("DEACTIVATION_NOT_REQUIRED for {}", aProduct);
                // A product without licensing answers DEACTIVATION_NOT_ALLOWED.
                return LicenseStatus.DEACTIVATION_NOT_ALLOWED;
            } else {
                 productLicenseMap = customerInfoAPIHandler.getCustomerLicenseInfo(customerId);
                log.debug(PRODUCTLICENSEMAP);
                for (String key : productLicenseMap.keySet()) {
                    log.debug(KEY, key, LICENSESTRINGVALUE);
                }
                if(aProduct!=null) {
                    // As with activation, the engine gets the whole map, and this product's string
                    // is read back from it below.
                    licenseStatus = licenseAPIHandler.deactivateLicense(aProduct.getPublicKey(), productName, productLicenseMap);
                }
            }
        } else {
            // Every status other than ACTIVATED is returned unchanged, with no write.
            log.debug("Only ACTIVATED status can be DEACTIVATED. Current status is {}", licenseStatus);
            return licenseStatus;
        }
        LicenseCustomer customer = new LicenseCustomer();
        customer.setCustomerId(customerId);
        // Writes back only this product's license string for the customer.
        customer.addLicenseString(productName, productLicenseMap.get(productName));
        customerInfoAPIHandler.updateCustomerLicenseInfo(customer);
        log.debug(CUSTOMERID, customerId, " licenseInfo is updated after deactivation call");
        return licenseStatus;
    }

    /**
     * Sibling to above API for HWID based deactivation
     * @param customerId
     * @param productName
     * @param HWID
     * @return the resulting license status
     */

    public static LicenseStatus deactivateLicenseForHWID(String customerId, String productName, String HWID) {
        log.debug("deactivateLicenseForHWID() called for customerId: {} , productName : {} and HWID : {}", customerId, productName, HWID);
        Map<String, String> productLicenseMap =null;
        // Hardware id variant: the HWID goes into both validation and the engine's deactivation.
        LicenseStatus licenseStatus = validateLicense(customerId, productName, null, HWID);
        if (licenseStatus == LicenseStatus.ACTIVATED) {
            LicensedProduct aProduct = ProductInfoAPIHandler.getLicensedProduct(productName);
            if (aProduct != null && !aProduct.isProductLicensed()) {
                log.debug("DEACTIVATION_NOT_REQUIRED for {}", aProduct);
                return LicenseStatus.DEACTIVATION_NOT_ALLOWED;
            } else {
                 productLicenseMap = customerInfoAPIHandler.getCustomerLicenseInfo(customerId);
                log.debug(PRODUCTLICENSEMAP);
                for (String key : productLicenseMap.keySet()) {
                    log.debug(KEY, key, LICENSESTRINGVALUE);
                }
                if(aProduct!=null) {
                    // The map read above is handed to the engine along with the hardware id.
                    licenseStatus = licenseAPIHandler.deactivateLicense(aProduct.getPublicKey(), productName, productLicenseMap, HWID);
                }
            }
        } else {
            log.debug("Only ACTIVATED status can be DEACTIVATED. Current status is {}", licenseStatus);
            return licenseStatus;
        }
        LicenseCustomer customer = new LicenseCustomer();
        customer.setCustomerId(customerId);
        // The string stored for this product after deactivation is what gets persisted for the
        // customer.
        customer.addLicenseString(productName, productLicenseMap.get(productName));
        customerInfoAPIHandler.updateCustomerLicenseInfo(customer);
        log.debug(CUSTOMERID, customerId, " licenseInfo is updated after deactivation call");
        return licenseStatus;
    }




}
