/*
 * Stand-in for the vehicle-key SDK (com.obvobex.sdk), which no registry serves and which can not
 * be had. Only the members that the app calls; see README, "Stand-ins".
 */
package com.obvobex.sdk;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Vehicles by cidpu, in the order they were added.
 */
public class MIBVehicleTable {
    final Map<String, MIBVehicle> vehicles = new LinkedHashMap<>();

    public MIBVehicle lookForVehicleWithCidpu(String cidpu) {
        return vehicles.get(cidpu);
    }

    public Collection<MIBVehicle> getValues() {
        return vehicles.values();
    }

    public MIBVehicleTable getVehiclesAtProximity() {
        MIBVehicleTable table = new MIBVehicleTable();
        for (MIBVehicle vehicle : vehicles.values()) {
            if (vehicle.atProximity) {
                table.vehicles.put(vehicle.cidpu, vehicle);
            }
        }
        return table;
    }
}
