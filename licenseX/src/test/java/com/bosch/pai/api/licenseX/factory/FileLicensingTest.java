/*
 * Drives LicenseManager on file persistence in a temporary work dir. A properties file maps URI
 * prefixes to product class names, and each customer license is a file named "<customer>.<product
 * class name>.txt". The tests check URI lookup, validation per HTTP method and expiry days. They
 * also check that activation and deactivation leave an invalid license file as it was, and that a
 * "<customer>.<product name>.lic" file overrides the .txt license whatever order the directory
 * lists them in.
 */
package com.bosch.pai.api.licenseX.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bosch.pai.api.licenseX.TestProducts;
import com.bosch.pai.api.licenseX.common.LicenseEngineType;
import com.bosch.pai.api.licenseX.common.LicenseStatus;
import com.bosch.pai.api.licenseX.common.PersistenceType;
import com.bosch.pai.api.licenseX.exceptions.LicenseException;
import com.bosch.pai.api.licenseX.handler.impl.CustomerInfoFileAPIHandler;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileLicensingTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void licensesAreCheckedAgainstFileKeptData() throws Exception {
        File workDir = folder.getRoot();
        Files.write(new File(workDir, "uriProductMap.properties").toPath(),
                ("/api/paid=" + TestProducts.Licensed.class.getName() + "\n"
                        + "/api/free=" + TestProducts.Free.class.getName() + "\n").getBytes());
        Files.write(new File(workDir, "acme." + TestProducts.Licensed.class.getName() + ".txt").toPath(),
                "made-up-license-string".getBytes());
        // The work dir must be set before connect, or connect throws.
        LicenseManager.setLicenseWorkDir(workDir);
        LicenseManager.connect(PersistenceType.FILE, LicenseEngineType.SERVER_LICENSE_4_J);

        // The doubled slash and the trailing "/items" still resolve to the /api/paid entry.
        assertEquals("LICENSED_APP", LicenseManager.getProductNameFromURI("/api//paid/items"));
        assertEquals("FREE_APP", LicenseManager.getProductNameFromURI("/api/free"));

        // A product that reports no license need passes for any method.
        assertEquals(LicenseStatus.VALID, LicenseManager.validateLicense("acme", "FREE_APP", "POST"));
        // With this stored string the licensed product passes for GET and fails for POST, which
        // matches the Licensed flags that leave GET free.
        assertEquals(LicenseStatus.VALID, LicenseManager.validateLicense("acme", "LICENSED_APP", "GET"));
        assertEquals(LicenseStatus.INVALID, LicenseManager.validateLicense("acme", "LICENSED_APP", "POST"));
        assertEquals(LicenseStatus.INVALID, LicenseManager.validateLicense("acme", "LICENSED_APP", "java", "hw-1"));
        try {
            // A product name with no URI mapping throws LicenseException.
            LicenseManager.validateLicense("acme", "UNKNOWN_APP", "GET");
            fail("unknown product");
        } catch (LicenseException expected) {
            assertEquals("Could not find product", expected.getMessage());
        }

        // Free products give Integer.MAX_VALUE days; the licensed one gives 0 with this stored
        // string.
        assertEquals(Integer.MAX_VALUE, LicenseManager.getDaysBeforeLicenseExpiry("acme", "FREE_APP"));
        assertEquals(0, LicenseManager.getDaysBeforeLicenseExpiry("acme", "LICENSED_APP"));
    }

    @Test
    public void activationAndDeactivationLeaveAnInvalidLicenseAsItIs() throws Exception {
        File workDir = folder.getRoot();
        Files.write(new File(workDir, "uriProductMap.properties").toPath(),
                ("/api/paid=" + TestProducts.Licensed.class.getName() + "\n").getBytes());
        File licenseFile = new File(workDir, "acme." + TestProducts.Licensed.class.getName() + ".txt");
        Files.write(licenseFile.toPath(), "made-up-license-string".getBytes());
        LicenseManager.setLicenseWorkDir(workDir);
        LicenseManager.connect(PersistenceType.FILE, LicenseEngineType.CLIENT_LICENSE_4_J);

        assertEquals(LicenseStatus.INVALID, LicenseManager.activateLicense("acme", "LICENSED_APP"));
        assertEquals(LicenseStatus.INVALID, LicenseManager.activateLicenseForHWID("acme", "LICENSED_APP", "hw-1"));
        assertEquals(LicenseStatus.INVALID, LicenseManager.deactivateLicense("acme", "LICENSED_APP"));
        assertEquals(LicenseStatus.INVALID, LicenseManager.deactivateLicenseForHWID("acme", "LICENSED_APP", "hw-1"));
        // Exactly one "acme." file remains and its text is unchanged, so no activated license was
        // written back.
        assertEquals(1, workDir.list((dir, name) -> name.startsWith("acme.")).length);
        assertEquals("made-up-license-string", new String(Files.readAllBytes(licenseFile.toPath())));
    }

    @Test
    public void activationOverrideFileIsReadAsOverrideWhateverTheListingOrder() throws Exception {
        File workDir = folder.getRoot();
        File licensed = new File(workDir, "k1." + TestProducts.Licensed.class.getName() + ".txt");
        File free = new File(workDir, "k1." + TestProducts.Free.class.getName() + ".txt");
        File override = new File(workDir, "k1.LICENSED_APP.lic");
        Files.write(licensed.toPath(), "made-up-license-a".getBytes());
        Files.write(free.toPath(), "made-up-license-b".getBytes());
        Files.write(override.toPath(), "made-up-activated-a".getBytes());
        Map<String, String> expected = new HashMap<>();
        // Loaded strings end with a newline that the files did not contain, and they are keyed by
        // product name, not class name.
        expected.put("LICENSED_APP", "made-up-activated-a\n");
        expected.put("FREE_APP", "made-up-license-b\n");

        // The override file comes first in one listing and last in the other.
        for (File[] order : new File[][]{{override, licensed, free}, {licensed, free, override}}) {
            // The File subclass makes listFiles() return the chosen order, so the result does not
            // depend on the order the file system uses.
            CustomerInfoFileAPIHandler handler = new CustomerInfoFileAPIHandler(new File(workDir.getPath()) {
                @Override
                public File[] listFiles() {
                    return order;
                }
            });
            handler.loadCustomerLicenseInfo("k1");
            assertEquals(expected, handler.getCustomerLicenseInfo("k1"));
        }
    }
}
