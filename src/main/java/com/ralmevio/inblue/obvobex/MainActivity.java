/*
 * The entry activity: super.onCreate prepares Cordova and sets launchUrl from config.xml, so it
 * must run before loadUrl.
 */
package com.ralmevio.inblue.obvobex;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

/**
 * The app's start: Cordova's activity, loading the page that config.xml names.
 */
public class MainActivity extends CordovaActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadUrl(launchUrl);
    }
}
