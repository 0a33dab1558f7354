/*
 * Lives in Cordova's package to reach the activity's non-public appView field.
 */
package org.apache.cordova;

/** Test access to the activity's web view. */
public final class AppView {
    public static CordovaWebView of(CordovaActivity activity) {
        return activity.appView;
    }
}
