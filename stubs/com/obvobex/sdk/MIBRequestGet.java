/*
 * Stand-in for the vehicle-key SDK (com.obvobex.sdk), which no registry serves and which can not
 * be had. Only the members that the app calls; see README, "Stand-ins".
 */
package com.obvobex.sdk;

import android.content.Context;

public abstract class MIBRequestGet extends MIBRequest {
    public MIBRequestGet(Context context, String url) {
        super(context, url);
    }

    public void launch(int timeOutSeconds, int retries) {
        send("GET", null, timeOutSeconds, retries);
    }
}
