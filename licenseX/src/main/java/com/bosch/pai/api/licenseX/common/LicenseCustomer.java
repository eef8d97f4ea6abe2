/*
 * Holds one customer's id and a map from product id to license string; adding a license for a
 * product already present replaces the earlier string.
 */
package com.bosch.pai.api.licenseX.common;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class LicenseCustomer {

	private String customerId;
	private Map<String, String> productIdLicenseMap = new HashMap<String, String>();

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	/**
	 * Returns the map's live key view, so it reflects later additions and still includes products
	 * whose license was removed.
	 */
	public Set<String> getCustomerProductSet(){
		return productIdLicenseMap.keySet();
	}
	
	public void addLicenseString(String productId, String licenseString){
		productIdLicenseMap.put(productId, licenseString);
	}
	/**
	 * Keeps the product key but sets its license to null, so getLicenseString then returns null
	 * while the product stays in the product set; unknown product ids are ignored.
	 */
	public void removeLicenseString(String productId, String licenseString){
		if(productIdLicenseMap.containsKey(productId)){
			productIdLicenseMap.put(productId, null);
		}
	}

	public String getLicenseString(String productId){
		
		return productIdLicenseMap.get(productId);
	}
}
