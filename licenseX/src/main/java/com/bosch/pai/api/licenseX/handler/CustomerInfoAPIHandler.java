/*
 * Serves per-customer product licenses from a static cache shared by every handler instance, keyed
 * by customer id and holding a product-name-to-license map. On a cache miss getCustomerLicenseInfo
 * calls the subclass's loadCustomerLicenseInfo and then reads the cache again, so a load that
 * leaves the customer absent is repeated on every later call. getProductLicense is a single lookup
 * on top of that path.
 */
package com.bosch.pai.api.licenseX.handler;

import com.bosch.pai.api.licenseX.common.LicenseCustomer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CustomerInfoAPIHandler {
    private static final Logger log = LoggerFactory.getLogger(CustomerInfoAPIHandler.class);
    //customer id to (product name to license string) mapping
    protected static Map<String , Map<String,String>> customerLicensedProductMap = new ConcurrentHashMap<String,Map<String,String>>();

    /**
     * Implementations must put their result into customerLicensedProductMap under customerId,
     * because the caller reads only the cache after this returns.
     */
    public abstract  void loadCustomerLicenseInfo(String customerId);
    public abstract void updateCustomerLicenseInfo(LicenseCustomer customer);

    public Map<String, String> getCustomerLicenseInfo(String customerId){
        if(customerId == null || customerId.isEmpty()) {
            return new HashMap<>();
        } else if(!customerLicensedProductMap.containsKey(customerId) ) {
            log.debug("customerId: {}  data not available, loading customer info", customerId);
            loadCustomerLicenseInfo(customerId);
        }
        // When the customer is cached, the returned map is the cached instance itself, so a
        // caller's changes to it reach every later reader.
        return customerLicensedProductMap.get(customerId) == null ?
                new HashMap<>() : customerLicensedProductMap.get(customerId);
    }

    public String getProductLicense(String customerId, String productClassName) {
        log.debug("getProductLicense( {} , {} ) called", customerId,productClassName);
        // Returns null when the product has no entry, and also for a null or empty customerId,
        // which yields an empty map.
        return getCustomerLicenseInfo(customerId).get(productClassName);
    }


}
