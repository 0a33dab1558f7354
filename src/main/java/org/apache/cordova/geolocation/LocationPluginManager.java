/*
 * Subscribes one shared LocationListener to every enabled location provider, later unsubscribes
 * it, and turns each received Location into a JSONObject. The constructor gets the LocationManager
 * from the activity; getLastLocation starts the updates and StopLocation removes them again.
 */
package org.apache.cordova.geolocation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
class LocationPluginManager {

    private String TAG = "LocationPluginManager";
    private Activity activity;
    private LocationManager locationManager;
    private LocationListener locationListener;

    LocationPluginManager(Activity activity, LocationListener locationListener) {
        this.activity = activity;
        this.locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        this.locationListener = locationListener;
    }

    /**
     * Register location listener for all location providers available
     */
    @SuppressLint("MissingPermission")
    void getLastLocation() {
        for (String provider : locationManager.getProviders(true)) {
            Log.d(TAG, "attach listener for " + provider);
            // getProviders(true) yields only enabled providers, and each is asked for updates at
            // most every 1000 ms with a minimum distance of 0, so even a device that has not moved
            // still reports.
            locationManager.requestLocationUpdates(provider, 1000, 0, locationListener);
        }
    }

    /**
     * Stop location listener
     */
    void StopLocation() {
        // This single call detaches the listener from every provider it was registered with.
        locationManager.removeUpdates(locationListener);
    }

    /**
     * Convert the given location to json object
     *
     * @param location location to convert
     * @return location in json format
     */
    JSONObject LocationToJson(Location location) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("longitude", location.getLongitude());
            jsonObject.put("latitude", location.getLatitude());
            jsonObject.put("accuracy", location.getAccuracy());
            jsonObject.put("altitude", location.getAltitude());
            jsonObject.put("bearing", location.getBearing());
            jsonObject.put("speed", location.getSpeed());
            // The check is strictly greater than O, so API level 26 itself gets neither accuracy
            // field.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                jsonObject.put("bearingAccuracyDegrees", location.getBearingAccuracyDegrees());
                jsonObject.put("speedAccuracyMetersPerSecond", location.getSpeedAccuracyMetersPerSecond());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
