/*
 * Two LicensedProduct subclasses that the tests load by class name from their property files.
 * Licensed reports that it needs a license; Free reuses Licensed and changes only its name and
 * that answer.
 */
package com.bosch.pai.api.licenseX;

import com.bosch.pai.api.licenseX.common.LicensedProduct;

/**
 * Products of a calling program: one licensed (HTTP GET left free), one free.
 */
public final class TestProducts {

    private TestProducts() {
    }

    public static class Licensed extends LicensedProduct {
        public Licensed() {
            super(false, true, true, true, true);
        }

        @Override
        public String name() {
            return "LICENSED_APP";
        }

        @Override
        public String getPublicKey() {
            return "30819f300d06092a864886f70d010101050003818d0030818902818100";
        }

        @Override
        public boolean isProductLicensed() {
            return true;
        }
    }

    /**
     * Inherits the constructor flags and public key from Licensed; FileLicensingTest expects it to
     * be VALID for any method.
     */
    public static class Free extends Licensed {
        @Override
        public String name() {
            return "FREE_APP";
        }

        @Override
        public boolean isProductLicensed() {
            return false;
        }
    }
}
