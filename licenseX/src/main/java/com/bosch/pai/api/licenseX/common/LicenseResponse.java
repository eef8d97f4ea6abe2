/*
 * Serializable result of a license operation, holding the product id, a LicenseStatus, the license
 * string and an expiry text; the accessors do no checks, so unset fields read as null.
 */
package com.bosch.pai.api.licenseX.common;

import java.io.Serializable;

@SuppressWarnings("serial")
public class LicenseResponse implements Serializable {

    private String productId;
    private LicenseStatus licenseStatus;
    private String licenseString;

    /**
     * Kept as text rather than a date type, so its format is whatever the caller of the setter
     * supplies.
     */
    private String validTill;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }


    public LicenseStatus getLicenseStatus() {
        return licenseStatus;
    }


    public void setLicenseStatus(LicenseStatus licenseStatus) {
        this.licenseStatus = licenseStatus;
    }


    public String getLicenseString() {
        return licenseString;
    }


    public void setLicenseString(String licenseString) {
        this.licenseString = licenseString;
    }


    public String getValidTill() {
        return validTill;
    }


    public void setValidTill(String validTill) {
        this.validTill = validTill;
    }

}
