/*
 * Handles one "getLocation" action. It keeps the callback and, when neither fine nor coarse
 * location is held, asks for both. Once either is granted, it starts LocationPluginManager on the
 * UI thread. The first location that reaches onLocationChanged stops updates and is answered as
 * JSON.
 */
package org.apache.cordova.geolocation;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

/**
 * Cordova plugin that answers the device's location once, through LocationPluginManager.
 */
public class Geolocation extends CordovaPlugin implements LocationListener {

    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Only the latest request's callback is kept, so a second call made before a fix replaces the
     * first.
     */
    private CallbackContext callbackContext;
    private LocationPluginManager locationPluginManager;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        if (!"getLocation".equals(action)) {
            return false;
        }
        this.callbackContext = callbackContext;
        if (cordova.hasPermission(PERMISSIONS[0]) || cordova.hasPermission(PERMISSIONS[1])) {
            startLocation();
        } else {
            // Request code 0 is never checked; the outcome arrives in onRequestPermissionResult.
            cordova.requestPermissions(this, 0, PERMISSIONS);
        }
        return true;
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // Either permission granted is enough, the same rule execute applies.
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_GRANTED) {
                startLocation();
                return;
            }
        }
        callbackContext.error("Location permission denied");
    }

    // Location updates need a Looper, which Cordova's exec thread has not.
    private void startLocation() {
        cordova.getActivity().runOnUiThread(() -> {
            locationPluginManager = new LocationPluginManager(cordova.getActivity(), this);
            locationPluginManager.getLastLocation();
        });
    }

    @Override
    public void onLocationChanged(Location location) {
        // Stopping updates first means this fix is the only one answered.
        locationPluginManager.StopLocation();
        callbackContext.success(locationPluginManager.LocationToJson(location));
    }
}
