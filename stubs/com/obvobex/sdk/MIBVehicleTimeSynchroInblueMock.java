/*
 * Stand-in for the vehicle-key SDK (com.obvobex.sdk), which no registry serves and which can not
 * be had. Only the members that the app calls; see README, "Stand-ins".
 */
package com.obvobex.sdk;

/**
 * The vehicle time synchronisation mock: when enabled, it runs before each vehicle command.
 */
public final class MIBVehicleTimeSynchroInblueMock {
    public enum Error {
        NO_ERROR, BLE_CNX_ERROR, MIB_API_CONNECTION_ERROR, MIB_API_TIMEOUT_ERROR, MIB_API_ERROR,
        VEHICLE_TIME_SYNCHRO_KEY_REMOVED, VEHICLE_TIME_SYNCHRO_TIMEOUT, VEHICLE_TIME_SYNCHRO_ERROR
    }

    static boolean enabled;
    static boolean forceKeepPending;
    static Error error = Error.NO_ERROR;
}
