/*
 * Robolectric tests of the vehicle protocol value types. They check how scan mode bytes decode
 * under each protocol version and when scan modes count as equal. They also check the text a
 * ScanInfo and a CustomerInfo print, the fallbacks for bytes with no meaning, and how enums travel
 * in a Parcel. Robolectric supplies a working Parcel off the device.
 */
package com.jallazo.inblue.communication.vehicle.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProtocolDataTest {

	@Test
	public void decodesScanModesOfEachProtocol() {
		assertEquals(" RKE", new ScanMode.BuilderProtocolV1().build(ScanMode.AdvertisingModeV1.REMOTE_ENTRY).toString());
		assertEquals(" PS", new ScanMode.BuilderProtocolV1().build(ScanMode.AdvertisingModeV1.PASSIVE_START).toString());
		// Each flag is printed with a leading space, so the whole text starts with one.
		assertEquals(" PS PE PAIR", new ScanMode.BuilderProtocolV2().build((byte) 0x26).toString());
		assertEquals(" RKE SYNC PAIR", new ScanMode.BuilderProtocolV3().build((byte) 0x0F).toString());
		// A V2 byte matching no flag prints UNKNOWN, with no leading space.
		assertEquals("UNKNOWN", new ScanMode.BuilderProtocolV2().build((byte) 0xC0).toString());
	}

	@Test
	public void scanModesEqualIgnoringPairing() {
		final ScanMode v2 = new ScanMode.BuilderProtocolV2().build((byte) 0x21);
		final ScanMode v3 = new ScanMode.BuilderProtocolV3().build((byte) 0x01);
		// V2 0x21 and V3 0x01 must be equal and hash alike, while V3 0x05 must differ; equals and
		// hashCode have to change together.
		assertEquals(v2, v3);
		assertEquals(v2.hashCode(), v3.hashCode());
		assertFalse(v2.equals(new ScanMode.BuilderProtocolV3().build((byte) 0x05)));
	}

	@Test
	public void buildsAndDescribesAScanInfo() {
		final ScanInfo scanInfo = new ScanInfo.Builder().setVersion(ScanInfo.VERSION_PROTOCOL_DAIMLER_INBLUE).setAntennaId((byte) 0x02).setChannelId((byte) 0x01)
				.setMode(new ScanMode.BuilderProtocolV2().build((byte) 0x03)).setLockStatus(true).setIgnitionStatus(true).setEngineStatus((byte) 0x02)
				.setOemId((byte) 0xF0).setResynchro((short) 7).build();
		// OEM ID 0xF0 prints as -16 because bytes print signed, channel byte 0x01 prints as
		// CHANNEL_38, and an unset customer info prints each part as null.
		assertEquals("[Version: -125][Antenna ID: ANTENNA_2][Channel ID: CHANNEL_38][Mode:  RKE PE][Resynchro: 7][Lock status: Locked]"
				+ "[Trunk Ajar status: Closed][Trunk Lock status: Unlocked][Doors Ajar status: Closed][Ignition status: ON][Custom1 status: OFF]"
				+ "[Custom2 status: OFF][Custom3 status: OFF][OEM ID: -16][Customer info: Daimler info: null, MIB info: null, Geely info: null]"
				+ "[Engine status: RUNNING][Hood ajar: false]", scanInfo.toString());
	}

	@Test
	public void unknownBytesGiveNullOrUnknownAndChannel37IsTheDefault() {
		// A builder with no channel set gives CHANNEL_37.
		assertEquals(ScanInfo.ChannelId.CHANNEL_37, new ScanInfo.Builder().build().getChannelId());
		final ScanInfo scanInfo = new ScanInfo.Builder().setAntennaId((byte) 0x03).setChannelId((byte) 0x03).setEngineStatus((byte) 0x03).build();
		// Byte 0x03 matches no antenna or channel and gives null, but an unmatched engine status
		// gives UNKNOWN instead.
		assertNull(scanInfo.getAntennaId());
		assertNull(scanInfo.getChannelId());
		assertEquals(ScanInfo.EngineStatus.UNKNOWN, scanInfo.getEngineStatus());
	}

	@Test
	public void enumsTravelInParcelsByOrdinal() {
		final Parcel parcel = Parcel.obtain();
		ScanInfo.EngineStatus.CRANKING.writeToParcel(parcel, 0);
		// The second read consumes this raw int 2 and must yield null for AntennaId.
		parcel.writeInt(2);
		// Rewind so the reads see the values in the order they were written.
		parcel.setDataPosition(0);
		assertEquals(ScanInfo.EngineStatus.CRANKING, ScanInfo.EngineStatus.CREATOR.createFromParcel(parcel));
		assertNull(ScanInfo.AntennaId.CREATOR.createFromParcel(parcel));
		// A recycled parcel goes back to the pool and must not be used again.
		parcel.recycle();
	}

	@Test
	public void describesCustomerInfoWithPairingBytesInHex() {
		final CustomerInfo customerInfo = new CustomerInfo();
		customerInfo.setDaimlerInfo(new CustomerInfo.DaimlerInfo(new byte[] { 0x01, (byte) 0xAB, 0x00, 0x7F }));
		customerInfo.setMIBInfo(new CustomerInfo.MIBInfo(true));
		// Pairing bytes print as upper-case hex with no separator, so 0xAB prints as AB; an unset
		// Geely info prints null.
		assertEquals("Daimler info: Rnd pairing array: 01AB007F, MIB info: Is key fixed: true, Geely info: null", customerInfo.toString());
	}
}
