/*
 * Checks license lookups end to end against an in-memory MongoDB server. The test seeds a database
 * named licensing with two URI-to-product mappings and one customer license, hands the template to
 * LicenseManager and connects it with MongoDB persistence. The assertions then pin product
 * resolution by URI, validation per method, expiry days, and that failed activation and
 * deactivation leave the stored licenses unchanged.
 */
package com.bosch.pai.api.licenseX.factory;

import static org.junit.Assert.assertEquals;

import com.bosch.pai.api.licenseX.TestProducts;
import com.bosch.pai.api.licenseX.common.LicenseEngineType;
import com.bosch.pai.api.licenseX.common.LicenseStatus;
import com.bosch.pai.api.licenseX.common.PersistenceType;
import com.mongodb.client.MongoClients;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import org.bson.Document;
import org.junit.After;
import org.junit.Test;
import org.springframework.data.mongodb.core.MongoOperations;
import org.springframework.data.mongodb.core.MongoTemplate;

public class MongoDBLicensingTest {

    /**
     * A fresh in-memory server per test instance; JUnit builds one instance per test method, so
     * each test starts with empty collections.
     */
    private final MongoServer server = new MongoServer(new MemoryBackend());

    @After
    public void tearDown() {
        server.shutdownNow();
    }

    @Test
    public void licensesAreCheckedAgainstMongoDBKeptData() {
        // Port 0 lets the OS pick a free port, which is read back below to build the connection
        // string.
        server.bind("127.0.0.1", 0);
        MongoOperations operations = new MongoTemplate(MongoClients.create("mongodb://127.0.0.1:"
                + server.getLocalAddress().getPort()), "licensing");
        operations.getCollection("uriProductMap").insertOne(new Document("uri", "/api/paid")
                .append("productClass", TestProducts.Licensed.class.getName()));
        operations.getCollection("uriProductMap").insertOne(new Document("uri", "/api/free")
                .append("productClass", TestProducts.Free.class.getName()));
        operations.getCollection("customerLicense").insertOne(new Document("customerId", "acme")
                .append("productName", "LICENSED_APP").append("licenseString", "made-up-license-string"));

        // The template, bound to the licensing database on the in-memory server, is handed over
        // before connect.
        LicenseManager.setMongoDBHandle(operations);
        LicenseManager.connect(PersistenceType.MONGODB, LicenseEngineType.SERVER_LICENSE_4_J);

        // A path below the mapped /api/paid is expected to resolve to the product of that mapping.
        assertEquals("LICENSED_APP", LicenseManager.getProductNameFromURI("/api/paid/items"));
        assertEquals(LicenseStatus.VALID, LicenseManager.validateLicense("acme", "FREE_APP", "java"));
        assertEquals(LicenseStatus.VALID, LicenseManager.validateLicense("acme", "LICENSED_APP", "GET"));
        // Same customer and product as the line above, only the method differs, and the expected
        // status flips.
        assertEquals(LicenseStatus.INVALID, LicenseManager.validateLicense("acme", "LICENSED_APP", "PUT"));
        assertEquals(0, LicenseManager.getDaysBeforeLicenseExpiry("acme", "LICENSED_APP"));
        // The free product is expected to report an unbounded expiry, Integer.MAX_VALUE, rather
        // than a day count.
        assertEquals(Integer.MAX_VALUE, LicenseManager.getDaysBeforeLicenseExpiry("acme", "FREE_APP"));
        assertEquals(LicenseStatus.INVALID, LicenseManager.activateLicense("acme", "LICENSED_APP"));
        assertEquals(LicenseStatus.INVALID, LicenseManager.deactivateLicenseForHWID("acme", "LICENSED_APP", "hw-1"));
        // Neither failed call above may add or remove license documents, so the single seeded one
        // remains.
        assertEquals(1, operations.getCollection("customerLicense").countDocuments());
    }
}
