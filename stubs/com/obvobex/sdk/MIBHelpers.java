/*
 * Stand-in for the vehicle-key SDK (com.obvobex.sdk), which no registry serves and which can not
 * be had. Only the members that the app calls; see README, "Stand-ins".
 */
package com.obvobex.sdk;

import android.content.Context;
import android.content.Intent;

public final class MIBHelpers {
    public static void relaunchApp(Context context, Class<?> activityClass) {
        Intent intent = new Intent(context, activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
