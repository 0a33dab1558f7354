/*
 * Stand-in for the vehicle-key SDK (com.obvobex.sdk), which no registry serves and which can not
 * be had. Only the members that the app calls; see README, "Stand-ins".
 */
package com.obvobex.sdk;

import android.content.Context;

import org.json.JSONObject;

public abstract class MIBRequestPatch extends MIBRequest {
    public MIBRequestPatch(Context context, String url) {
        super(context, url);
    }

    public void launch(JSONObject body, int timeOutSeconds, int retries) {
        send("PATCH", body, timeOutSeconds, retries);
    }
}
