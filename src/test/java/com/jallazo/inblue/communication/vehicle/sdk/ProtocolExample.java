/*
 * A runnable demo of the protocol types. It builds a V2 scan mode from one byte, a CustomerInfo
 * with pairing bytes and a ScanInfo carrying both, then prints the mode and the scan. Builder
 * fields left unset print their defaults.
 */
package com.jallazo.inblue.communication.vehicle.sdk;

/**
 * A short example of the vehicle BLE protocol data: decodes a V2 scan mode and describes a scan.
 */
public final class ProtocolExample {

	public static void main(final String[] args) {
		final ScanMode mode = new ScanMode.BuilderProtocolV2().build((byte) 0x23);
		final CustomerInfo customerInfo = new CustomerInfo();
		customerInfo.setDaimlerInfo(new CustomerInfo.DaimlerInfo(new byte[] { 0x12, 0x34, (byte) 0xAB, (byte) 0xCD }));
		final ScanInfo scanInfo = new ScanInfo.Builder().setVersion(ScanInfo.VERSION_PROTOCOL_STD_INBLUE_V2).setAntennaId((byte) 0x01)
				.setChannelId((byte) 0x02).setMode(mode).setLockStatus(true).setEngineStatus((byte) 0x00).setOemId((byte) 0x05)
				.setCustomerInfo(customerInfo).build();
		System.out.println("Scan mode:" + mode);
		System.out.println("Scan info: " + scanInfo);
	}
}
