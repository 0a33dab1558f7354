/*
 * Checks the Geolocation plugin's getLocation call from end to end. Robolectric shadows grant or
 * withhold the fine location permission, enable GPS and feed location fixes, and the Bridge reads
 * what the plugin answers. One test checks that the first fix comes back once, as JSON carrying
 * every field set on the Location. The other checks that a denied permission gives an error text.
 */
package org.apache.cordova.geolocation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.ralmevio.inblue.obvobex.Bridge;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GeolocationTest {

    private static Location location(double latitude) {
        // Every field except latitude is fixed, so the answer's JSON can be checked against known
        // numbers; the time is the current clock.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(2.35);
        location.setAccuracy(5);
        location.setAltitude(35);
        location.setBearing(90);
        location.setSpeed(1.5f);
        location.setBearingAccuracyDegrees(2);
        location.setSpeedAccuracyMetersPerSecond(0.5f);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void answersTheLocationOnceThenStopsTheUpdates() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // The permission is granted beforehand, so getLocation can listen without asking for it.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = application.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Bridge bridge = new Bridge();
        String id = bridge.exec("Geolocation", "getLocation", "[]");
        // This fix is sent after exec, so the listener that the call registered receives it.
        shadowOf(locationManager).simulateLocation(location(48.85));
        String result = bridge.next(id);
        // Success, no keepCallback, status 1. A JSON payload follows with no type letter, so the
        // rest parses as an object.
        assertEquals("S01 ", result.substring(0, 4));
        JSONObject json = new JSONObject(result.substring(4));
        assertEquals(48.85, json.getDouble("latitude"), 1e-9);
        assertEquals(2.35, json.getDouble("longitude"), 1e-9);
        assertEquals(5, json.getDouble("accuracy"), 1e-9);
        assertEquals(35, json.getDouble("altitude"), 1e-9);
        assertEquals(90, json.getDouble("bearing"), 1e-9);
        assertEquals(1.5, json.getDouble("speed"), 1e-9);
        assertEquals(2, json.getDouble("bearingAccuracyDegrees"), 1e-9);
        assertEquals(0.5, json.getDouble("speedAccuracyMetersPerSecond"), 1e-9);
        // A second fix must give nothing: the callback was not kept open, and no further result is
        // queued for it.
        shadowOf(locationManager).simulateLocation(location(10));
        assertEquals(List.of(), bridge.drain(id));
    }

    @Test
    public void refusedPermissionAnswersAnError() throws Exception {
        Bridge bridge = new Bridge();
        // No permission is granted in this test, so the call makes the activity request it.
        String id = bridge.exec("Geolocation", "getLocation", "[]");
        ShadowActivity.PermissionsRequest request = shadowOf(bridge.activity).getLastRequestedPermission();
        // Answers that request with both entries denied, as when a person refuses.
        bridge.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // A failure with status 9, carrying the plugin's text.
        assertEquals("F09 sLocation permission denied", bridge.next(id));
    }
}
