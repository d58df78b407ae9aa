/*
 * Reads the class-path config file through the static Config facade after one initLocalConfig call
 * for the whole class. The typed get overloads take their return type from the default, and they
 * return that default when a key is absent or its value does not convert.
 */
package com.dorrifen.banking.commons.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorrifen.banking.commons.CommonsRegistry;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Config through the provider CommonsRegistry sets up by default: DefaultConfigProvider parses the class-path
 * config.xml (src/test/resources) with ConfigDefaultHandler.
 */
public class ConfigTest {

    @BeforeClass
    public static void load() {
        // Checked first so the values read below come from the default provider's file.
        assertTrue(CommonsRegistry.INSTANCE.lookup(ConfigProvider.class) instanceof DefaultConfigProvider);
        Config.initLocalConfig();
    }

    @Test
    public void configFileIsLoadedAndItsValuesRead() {
        assertEquals("STG", Config.get("BRAND_NAME"));
        assertEquals("https://online.bank.example/mobile/msite/status", Config.get("kMSiteURL"));
        assertTrue(Config.get("SPLUNK_SERVICE_AVAILABLE", false));
        assertEquals(250, Config.get("GEOFENCE_BOUNDARY_RADIUS", -1));
        // With a String[] default, a list value comes back as an array in file order.
        assertArrayEquals(new String[] {"Deposits", "Open 24 hours"},
                Config.get("locator.filter.atm.labels", new String[0]));
        assertEquals("fallback", Config.get("NOT_IN_FILE", "fallback"));
    }

    @Test
    public void unusableValuesGiveTheDefaultsAndTheLastParamWins() {
        assertFalse(Config.get("MOGO_SDK_ENABLED", true));
        assertEquals(30, Config.get("POLLING_TIMEOUT", 30));
        assertTrue(Config.get("NOT_IN_FILE", true));
        // A single string read with an array default is wrapped in a one-element array.
        assertArrayEquals(new String[] {"STG"}, Config.get("BRAND_NAME", new String[0]));
        // When a key appears twice, the later value is kept.
        assertEquals("second", Config.get("REPEATED"));
        assertNull(Config.get("unnamed"));
    }
}
