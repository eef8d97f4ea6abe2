/*
 * Checks the configuration life cycle in a temporary folder: the first load creates config.json
 * with defaults, a save is read back by the next load, and deleting the file brings the defaults
 * back. The second test checks that an object obtained before another load can still be changed
 * and saved.
 */
package com.bosch.pai.bearing.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigurationSettingsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void configurationIsCreatedWithDefaultsSavedAndDeleted() {
        File configFile = new File(folder.getRoot(), "config.json");
        // The location is set before the first getConfiguration, so the file is created inside the
        // temporary folder.
        ConfigurationSettings.setConfigFileLocation(folder.getRoot().getPath());

        ConfigurationSettings configuration = ConfigurationSettings.getConfiguration();
        assertTrue(configFile.isFile());
        assertEquals(6, configuration.getNumberOfDecisions());
        assertEquals(ConfigurationSettings.DataStorePathPreference.INTERNAL, configuration.getDataStorePathPreference());

        configuration.setNumberOfDecisions(3);
        assertTrue(ConfigurationSettings.saveConfigObject(configuration));
        assertEquals(3, ConfigurationSettings.getConfiguration().getNumberOfDecisions());

        // After deletion the next load finds no file and gives the default of 6 decisions again.
        configuration.deleteConfigObject();
        assertFalse(configFile.exists());
        assertEquals(6, ConfigurationSettings.getConfiguration().getNumberOfDecisions());
    }

    @Test
    public void heldConfigurationKeepsItsChangesAfterAnotherLoad() {
        ConfigurationSettings.setConfigFileLocation(folder.getRoot().getPath());
        ConfigurationSettings held = ConfigurationSettings.getConfiguration();
        ConfigurationSettings.getConfiguration();

        held.withServerURL("http://127.0.0.1:8080/");
        assertTrue(ConfigurationSettings.saveConfigObject(held));
        assertEquals("http://127.0.0.1:8080/", ConfigurationSettings.getConfiguration().getServerURL());
    }
}
