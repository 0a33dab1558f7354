/*
 * Stand-in for the vehicle-key SDK (com.obvobex.sdk), which no registry serves and which can not
 * be had. Only the members that the app calls; see README, "Stand-ins".
 */
package com.obvobex.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A vehicle that the user holds a key for. Its commands go through the manager.
 */
public class MIBVehicle {
    final String cidpu;
    boolean atProximity;
    boolean locked;
    boolean synchronizationAwaited;

    MIBVehicle(String cidpu) {
        this.cidpu = cidpu;
    }

    public void lock() {
        MIBManager.getInstance().runCommand(this, "lock");
    }

    public void unlock() {
        MIBManager.getInstance().runCommand(this, "unlock");
    }

    public void requestSyncData() {
        MIBManager.getInstance().runCommand(this, "requestSyncData");
    }

    public boolean hasSynchronizationAwaited() {
        return synchronizationAwaited;
    }

    public JSONObject toJSON() {
        JSONObject data = new JSONObject();
        try {
            data.put("cidpu", cidpu);
            data.put("atProximity", atProximity);
            data.put("locked", locked);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return data;
    }
}
