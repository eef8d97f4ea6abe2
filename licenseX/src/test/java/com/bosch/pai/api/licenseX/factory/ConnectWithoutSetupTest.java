/*
 * Checks that connect rejects each persistence type until its store has been supplied, with an
 * exact message that names the missing setter.
 */
package com.bosch.pai.api.licenseX.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.bosch.pai.api.licenseX.common.LicenseEngineType;
import com.bosch.pai.api.licenseX.common.PersistenceType;
import com.bosch.pai.api.licenseX.exceptions.LicenseException;

import org.junit.Test;

public class ConnectWithoutSetupTest {

    @Test
    public void connectFailsUntilTheStoreIsHandedIn() {
        try {
            // Assumes setLicenseWorkDir has not run earlier in the same JVM, as the expected
            // message says.
            LicenseManager.connect(PersistenceType.FILE, LicenseEngineType.SERVER_LICENSE_4_J);
            fail("connect needs the work dir");
        } catch (LicenseException expected) {
            assertEquals("LicenseManager.setLicenseWorkDir() not called before", expected.getMessage());
        }
        try {
            // The MONGODB path needs setMongoDBHandle in the same way.
            LicenseManager.connect(PersistenceType.MONGODB, LicenseEngineType.SERVER_LICENSE_4_J);
            fail("connect needs the MongoDB handle");
        } catch (LicenseException expected) {
            assertEquals("LicenseManager.setMongoDBHandle() not called before", expected.getMessage());
        }
    }
}
