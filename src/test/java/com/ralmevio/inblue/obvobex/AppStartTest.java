/*
 * Starts the app and checks that each service name in config.xml maps to the expected plugin
 * class, by asking the web view's PluginManager for each plugin.
 */
package com.ralmevio.inblue.obvobex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsAndRegistersEachPluginFromConfigXml() {
        Bridge bridge = new Bridge();
        assertEquals("com.obvobex.cordova.plugin.MCDVPlugin", bridge.webView.getPluginManager().getPlugin("MCDVPlugin").getClass().getName());
        assertEquals("com.plugin.datepicker.DatePickerPlugin", bridge.webView.getPluginManager().getPlugin("DatePickerPlugin").getClass().getName());
        assertEquals("org.apache.cordova.geolocation.Geolocation", bridge.webView.getPluginManager().getPlugin("Geolocation").getClass().getName());
    }
}
