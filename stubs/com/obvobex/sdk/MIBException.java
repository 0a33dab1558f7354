/*
 * Stand-in for the vehicle-key SDK (com.obvobex.sdk), which no registry serves and which can not
 * be had. Only the members that the app calls; see README, "Stand-ins".
 */
package com.obvobex.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class MIBException extends Exception {

    public enum Name {
        NO_ERROR, BLE_CNX_ERROR, MIB_API_CONNECTION_ERROR, MIB_API_TIMEOUT_ERROR, MIB_API_ERROR,
        VEHICLE_TIME_SYNCHRO_KEY_REMOVED, VEHICLE_TIME_SYNCHRO_TIMEOUT, VEHICLE_TIME_SYNCHRO_ERROR,
        NOT_INITIALIZED, INVALID_PARAMETER, BLE_DISABLED
    }

    private final Name name;
    private final String detail;

    public MIBException(Name name, String message, String detail) {
        super(message);
        this.name = name;
        this.detail = detail;
    }

    public Name getName() {
        return name;
    }

    public String getDetail() {
        return detail;
    }

    public JSONObject toJSON() {
        JSONObject data = new JSONObject();
        try {
            data.put("name", name.name());
            data.put("message", getMessage());
            data.put("detail", detail);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return data;
    }
}
