/*
 * Serializable carrier for the inputs of a license operation: the license string, a hardware id,
 * the product id and a public key. Each field is set and read through plain accessors with no
 * checks, so any of them may be null when read.
 */
package com.bosch.pai.api.licenseX.common;

import java.io.Serializable;

@SuppressWarnings("serial")
public class LicenseRequest implements Serializable {

    private String licenseString;
    private String hardwareId;
    private String productId;
    private String publicKey;


    public String getLicenseString() {
        return licenseString;
    }


    public void setLicenseString(String licenseString) {
        this.licenseString = licenseString;
    }


    public String getHardwareId() {
        return hardwareId;
    }

    public void setHardwareId(String hardwareId) {
        this.hardwareId = hardwareId;
    }

    public String getProductId() {
        return productId;
    }


    public void setProductId(String productId) {
        this.productId = productId;
    }


    public String getPublicKey() {
        return publicKey;
    }


    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    
    
    
    
}
