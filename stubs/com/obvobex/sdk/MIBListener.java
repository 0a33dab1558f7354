/*
 * Stand-in for the vehicle-key SDK (com.obvobex.sdk), which no registry serves and which can not
 * be had. Only the members that the app calls; see README, "Stand-ins".
 */
package com.obvobex.sdk;

import org.json.JSONObject;

/**
 * The SDK's events. Those that can fail carry a nullable error.
 */
public interface MIBListener {
    void onInitLibEnded(MIBException e);

    void onInitializeUserEnded(MIBException e);

    void onTaInstalling();

    void onTaInstallationEnded(MIBException e);

    void onTaReady();

    void onVehicleAdded(MIBVehicle vehicle);

    void onVehicleUpdated(MIBVehicle vehicle);

    void onVehicleRemoved(MIBVehicle vehicle);

    void onKeyTimeRangeAvailable(MIBVehicle vehicle);

    void onKeyTimeRangeExpired(MIBVehicle vehicle);

    void onCommandReadyToSend(MIBVehicle vehicle, String command);

    void onCommandSent(MIBVehicle vehicle, String command);

    void onCommandProcessed(MIBVehicle vehicle, String command, MIBException e);

    void onBleScanStatus(boolean scanning);

    void onPushReceived(JSONObject push);

    void onLog(MIBLog.Level level, String message);

    void onRefreshKeys(MIBException e);

    void onVehicleTimeSynchronizing(MIBVehicle vehicle);

    void onVehicleTimeSynchronizationEnded(MIBVehicle vehicle, MIBException e);
}
