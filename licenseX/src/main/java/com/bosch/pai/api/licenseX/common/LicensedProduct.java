package com.bosch.pai.api.licenseX.common;

import java.util.HashSet;
import java.util.Set;

/**
 * The {@link LicensedProduct} class that defines the various products that
 * are licensed. For a new product that is licensed, please subclass
 * {@link LicensedProduct} and implement the abstract methods.
 */
public abstract class LicensedProduct {

    /**
     * One registry shared by every subclass; valueOf finds a product only after addLicensedProduct
     * has registered it.
     */
    private static Set<LicensedProduct> licensedProducts = new HashSet<>();
    private final boolean httpGETLicensed;
    private final boolean httpPOSTLicensed;
    private final boolean httpPUTLicensed;
    private final boolean httpDELETELicensed;
    private final boolean javaCallLicensed;
    
    /**
     * The access flags are fixed here and never change for the life of the instance.
     */
    public LicensedProduct(boolean httpGETLicensed, 
    		               boolean httpPOSTLicensed,
    		               boolean httpPUTLicensed, 
    		               boolean httpDELETELicensed,
    		               boolean javaCallLicensed){
    	this.httpGETLicensed = httpGETLicensed;
    	this.httpPOSTLicensed = httpPOSTLicensed;
    	this.httpPUTLicensed = httpPUTLicensed;
    	this.httpDELETELicensed = httpDELETELicensed;
    	this.javaCallLicensed = javaCallLicensed;
    }
    
    /**
     * Returns the product id
     */
    public abstract String name();
    
    /**
     * Returns the public key used for licensing the product
     */
    public abstract String getPublicKey();

    /**
     * Was the product licensed?
     */
    public abstract boolean isProductLicensed();

    /**
     * Is http(GET) licensed?
     */
    public boolean isHttpGETLicensed(){
    	return this.httpGETLicensed;
    }
    
    /**
     * Is http(POST) licensed?
     */
    public boolean isHttpPOSTLicensed(){
    	return this.httpPOSTLicensed;
    }
    
    /**
     * Is http(PUT) licensed?
     */
    public boolean isHttpPUTLicensed(){
    	return this.httpPUTLicensed;
    }
    
    /**
     * Is http(DELETE) licensed?
     */
    public boolean isHttpDELETELicensed(){
    	return this.httpDELETELicensed;
    }
    /**
     * is java call licensed?
     */
    public boolean isJavaCallLicensed() {
    	return this.javaCallLicensed;
    }
    
    /**
     * Linear scan by name(). A null name matches nothing and ends in IllegalArgumentException. If
     * two registered products share a name, either may be returned, since HashSet order is
     * unspecified.
     */
    public static LicensedProduct valueOf(String name) {
    	
    	for(LicensedProduct product : licensedProducts) {
    		if(product.name().equals(name)) {
    			return product;
    		}
    	}
    	 throw new IllegalArgumentException(name + " not a LicensedProduct");
    }
    
    /**
     * Duplicates are decided by equals/hashCode, which are identity-based unless a subclass
     * overrides them. Two separate instances with the same name therefore both register.
     */
    public static void addLicensedProduct(LicensedProduct product) {
    	if(!licensedProducts.contains(product)) {
    		licensedProducts.add(product);
    	}
    }
    
    /**
     * Removing a product that was never registered does nothing.
     */
    public static void removeLicensedProduct(LicensedProduct product) {
    	if(licensedProducts.contains(product)) {
    		licensedProducts.remove(product);
    	}
    }
}
