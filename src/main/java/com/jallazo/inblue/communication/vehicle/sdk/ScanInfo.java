package com.jallazo.inblue.communication.vehicle.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Scan information.
 */
public final class ScanInfo {

	/** Protocol version. */
	public static final byte	VERSION_PROTOCOL_STD_INBLUE_V1			= 0x01;
	public static final byte	VERSION_PROTOCOL_STD_INBLUE_V2			= 0x02;

	public static final byte	VERSION_PROTOCOL_STD_INBLUE_V3			= 0x03;
	public static final byte	VERSION_PROTOCOL_STD_INBLUE_V4			= 0x04;
	private static final String	LOG_TAG									= "InBlueC.ScanInfo";
	/**
	 * Java bytes are signed, so -125 here is the wire byte 0x83; compare received bytes against
	 * this constant rather than a positive literal.
	 */
	public final static byte VERSION_PROTOCOL_DAIMLER_INBLUE = -125;

	/**
	 * Antenna identifier.
	 */
	public static enum AntennaId implements Parcelable {
		/**
		 * Parcels carry the ordinal, not the protocol byte, so reordering or inserting constants
		 * changes how already written parcels read back.
		 */
		ANTENNA_1(0x01),
		ANTENNA_2(0x02);

		/**
		 * An ordinal outside the known range comes back as null rather than as an exception.
		 */
		public static final Parcelable.Creator<AntennaId> CREATOR = new Parcelable.Creator<ScanInfo.AntennaId>() {

			@Override
			public AntennaId createFromParcel(Parcel source) {
				return AntennaId.fromOrdinal(source.readInt());
			}

			@Override
			public AntennaId[] newArray(int size) {
				return new AntennaId[size];
			}
		};

		/**
		 * Transform from enum constant ordinal.
		 * 
		 * @param ordinal
		 *            the ordinal to transform.
		 * @return the antenna id corresponding to the ordinal, null if not found.
		 */
		static AntennaId fromOrdinal(int ordinal) {
			if ((ordinal >= 0) && (ordinal < values().length)) {
				return AntennaId.values()[ordinal];
			}

			return null;
		}

		/**
		 * Transform from protocol value.
		 *
		 * @param aValue
		 *            the value to transform.
		 * @return the antenna id corresponding to the value, null if not found.
		 */
		public static AntennaId fromByte(final byte aValue) {
			// Unknown bytes give null, and the Builder stores that null as is.
			switch (aValue) {
			case 0x01:
				return ANTENNA_1;
			case 0x02:
				return ANTENNA_2;
			default:
				return null;
			}
		}

		private byte	value;

		/**
		 * Constructor.
		 *
		 * @param aValue
		 */
		private AntennaId(final int aValue) {
			value = (byte) aValue;
		}

		/**
		 * Get value.
		 *
		 * @return
		 */
		public byte toByte() {
			return value;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.Parcelable#describeContents()
		 */
		@Override
		public int describeContents() {
			return 0;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.Parcelable#writeToParcel(android.os
		 * .Parcel, int)
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(this.ordinal());
		}

	}

	/**
	 * Same parcel rule as AntennaId: the ordinal is written, so constant order is part of the
	 * parcel format.
	 */
	public static enum ChannelId implements Parcelable {
		/**
		 * The protocol byte is the channel number minus 37, e.g. 0x02 is CHANNEL_39.
		 */
		CHANNEL_37(0x00),
		CHANNEL_38(0x01),
		CHANNEL_39(0x02);

		public static final Parcelable.Creator<ChannelId> CREATOR = new Parcelable.Creator<ScanInfo.ChannelId>() {

			@Override
			public ChannelId createFromParcel(Parcel source) {
				return ChannelId.fromOrdinal(source.readInt());
			}

			@Override
			public ChannelId[] newArray(int size) {
				return new ChannelId[size];
			}
		};

		/**
		 * Transform from enum constant ordinal.
		 *
		 * @param ordinal
		 *            the ordinal to transform.
		 * @return the channel id corresponding to the ordinal, null if not found.
		 */
		static ChannelId fromOrdinal(int ordinal) {
			if ((ordinal >= 0) && (ordinal < values().length)) {
				return ChannelId.values()[ordinal];
			}

			return null;
		}

		/**
		 * Transform from protocol value.
		 *
		 * @param aValue
		 *            the value to transform.
		 * @return the channel id corresponding to the value, null if not found.
		 */
		public static ChannelId fromByte(final byte aValue) {
			// Unknown bytes give null.
			switch (aValue) {
			case 0x00:
				return CHANNEL_37;
			case 0x01:
				return CHANNEL_38;
			case 0x02:
				return CHANNEL_39;
			default:
				return null;
			}
		}

		private byte	value;

		/**
		 * Constructor.
		 *
		 * @param aValue
		 */
		private ChannelId(final int aValue) {
			value = (byte) aValue;
		}

		/**
		 * Get value.
		 *
		 * @return
		 */
		public byte toByte() {
			return value;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.Parcelable#describeContents()
		 */
		@Override
		public int describeContents() {
			return 0;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.Parcelable#writeToParcel(android.os
		 * .Parcel, int)
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(this.ordinal());
		}
	}

	/**
	 * Unlike the other enums, fromByte never returns null: any byte other than 0x00 to 0x02 maps
	 * to UNKNOWN. fromOrdinal still returns null for an ordinal out of range.
	 */
	public static enum EngineStatus implements Parcelable {

		STOPPED((byte) 0x00),
		CRANKING((byte) 0x01),
		RUNNING((byte) 0x02),
		/**
		 * The cast makes this -1, which is what toByte returns.
		 */
		UNKNOWN((byte) 0xFF);

		public static final Parcelable.Creator<EngineStatus> CREATOR = new Parcelable.Creator<ScanInfo.EngineStatus>() {

			@Override
			public EngineStatus createFromParcel(Parcel source) {
				return EngineStatus.fromOrdinal(source.readInt());
			}

			@Override
			public EngineStatus[] newArray(int size) {
				return new EngineStatus[size];
			}
		};

		/**
		 * Transform from enum constant ordinal.
		 * 
		 * @param ordinal
		 *            the ordinal to transform.
		 * @return the engine status corresponding to the ordinal, null if not found.
		 */
		static EngineStatus fromOrdinal(int ordinal) {
			if ((ordinal >= 0) && (ordinal < values().length)) {
				return EngineStatus.values()[ordinal];
			}

			return null;
		}

		/**
		 * Transform from protocol value.
		 *
		 * @param aValue
		 *            the value to transform.
		 * @return the engine status corresponding to the value, UNKNOWN if not found.
		 */
		public static EngineStatus fromByte(final byte aValue) {
			switch (aValue) {
			case 0x00:
				return STOPPED;
			case 0x01:
				return CRANKING;
			case 0x02:
				return RUNNING;
			default:
				return UNKNOWN;
			}
		}

		private byte	value;

		/**
		 * Constructor.
		 *
		 * @param aValue
		 */
		private EngineStatus(final byte aValue) {
			value = aValue;
		}

		/**
		 * Get value.
		 *
		 * @return
		 */
		public byte toByte() {
			return value;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.Parcelable#describeContents()
		 */
		@Override
		public int describeContents() {
			return 0;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.Parcelable#writeToParcel(android.os
		 * .Parcel, int)
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(this.ordinal());
		}

	}

	/**
	 * Unset fields keep Java defaults (null, false, 0). The exceptions are channelId, which starts
	 * as CHANNEL_37, and customerInfo, which starts as an empty CustomerInfo. engineStatus stays
	 * null unless setEngineStatus is called.
	 */
	public static class Builder {

		private byte				version;
		private AntennaId			antennaId;
		private ChannelId			channelId				= ChannelId.CHANNEL_37;
		private ScanMode			mode;
		private short				resynchro;
		private boolean				lockStatus;
		private boolean				trunkAjarStatus;
		private boolean				trunkLockStatus;
		private boolean				doorsAjarStatus;
		private boolean				ignitionStatus;
		private boolean				customStatus1;
		private boolean				customStatus2;
		private boolean				customStatus3;
		private byte				oemId;
		/**
		 * Each builder creates its own CustomerInfo, but every ScanInfo built from that builder
		 * shares this one instance.
		 */
		private CustomerInfo		customerInfo			= new CustomerInfo();
		private EngineStatus		engineStatus;
		private boolean				hoodAjar;

		public ScanInfo build() {
			// The builder can be reused. Each call copies its current field values, except
			// customerInfo, whose reference is shared.
			return new ScanInfo(this);
		}

		public Builder setAntennaId(final byte aAntennaId) {
			// A byte other than 0x01 or 0x02 sets antennaId to null.
			antennaId = AntennaId.fromByte(aAntennaId);
			return this;
		}

		public Builder setAntennaId(final AntennaId aAntennaId) {
			antennaId = aAntennaId;
			return this;
		}

		public Builder setChannelId(final byte aChannelId) {
			// An unknown byte replaces the CHANNEL_37 default with null.
			channelId = ChannelId.fromByte(aChannelId);
			return this;
		}

		public Builder setChannelId(final ChannelId aChannelId) {
			channelId = aChannelId;
			return this;
		}

		public Builder setCustomStatus1(final boolean aCustomStatus1) {
			customStatus1 = aCustomStatus1;
			return this;
		}

		public Builder setCustomStatus2(final boolean aCustomStatus2) {
			customStatus2 = aCustomStatus2;
			return this;
		}

		public Builder setCustomStatus3(final boolean aCustomStatus3) {
			customStatus3 = aCustomStatus3;
			return this;
		}

		public Builder setCustomerInfo(final CustomerInfo aCustomerInfo) {
			customerInfo = aCustomerInfo;
			return this;
		}

		public Builder setDoorsAjarStatus(final boolean aStatus) {
			doorsAjarStatus = aStatus;
			return this;
		}

		public Builder setEngineStatus(byte aEngineStatus) {
			// Unknown bytes become UNKNOWN, never null.
			engineStatus = EngineStatus.fromByte(aEngineStatus);
			return this;
		}

		public Builder setHoodAjar(final boolean aHoodStatus) {
			hoodAjar = aHoodStatus;
			return this;
		}

		public Builder setIgnitionStatus(final boolean aStatus) {
			ignitionStatus = aStatus;
			return this;
		}

		public Builder setLockStatus(final boolean aLockStatus) {
			lockStatus = aLockStatus;
			return this;
		}

		public Builder setMode(final ScanMode aMode) {
			mode = aMode;
			return this;
		}

		public Builder setOemId(final byte aOemId) {
			oemId = aOemId;
			return this;
		}

		public Builder setResynchro(final short aResynchro) {
			resynchro = aResynchro;
			return this;
		}

		public Builder setTrunkAjarStatus(final boolean aStatus) {
			trunkAjarStatus = aStatus;
			return this;
		}

		public Builder setTrunkLockStatus(final boolean aStatus) {
			trunkLockStatus = aStatus;
			return this;
		}

		public Builder setVersion(final byte aVersion) {
			version = aVersion;
			return this;
		}

	}

	/* Payload fields */
	private final byte				version;
	private final AntennaId			antennaId;
	private final ChannelId			channelId;
	private final ScanMode			mode;
	private final boolean			locked;
	private final boolean			trunkOpened;
	private final boolean			trunkLocked;
	private final short				resynchro;
	private final byte				oemId;
	/* Customer information */
	private final CustomerInfo		customerInfo;
	private final boolean			anyDoorOpened;
	private final boolean			ignitionOn;
	private final boolean			customStatus1Enabled;
	private final boolean			customStatus2Enabled;
	private final boolean			customStatus3Enabled;
	private final EngineStatus		engineStatus;
	private final boolean			hoodAjar;

	/**
	 * Some builder names map to different field names: lockStatus to locked, trunkAjarStatus to
	 * trunkOpened, doorsAjarStatus to anyDoorOpened, ignitionStatus to ignitionOn.
	 */
	private ScanInfo(final Builder aBuilder) {
		version = aBuilder.version;
		antennaId = aBuilder.antennaId;
		channelId = aBuilder.channelId;
		mode = aBuilder.mode;
		resynchro = aBuilder.resynchro;
		locked = aBuilder.lockStatus;
		trunkOpened = aBuilder.trunkAjarStatus;
		trunkLocked = aBuilder.trunkLockStatus;
		anyDoorOpened = aBuilder.doorsAjarStatus;
		ignitionOn = aBuilder.ignitionStatus;
		customStatus1Enabled = aBuilder.customStatus1;
		customStatus2Enabled = aBuilder.customStatus2;
		customStatus3Enabled = aBuilder.customStatus3;
		oemId = aBuilder.oemId;
		customerInfo = aBuilder.customerInfo;
		engineStatus = aBuilder.engineStatus;
		hoodAjar = aBuilder.hoodAjar;
	}

	/**
	 * Get the antenna id {@link AntennaId}.
	 *
	 * @return the antenna id.
	 */
	public AntennaId getAntennaId() {
		return antennaId;
	}

	/**
	 * Get the channel id {@link ChannelId}.
	 *
	 * @return the channel id.
	 */
	public ChannelId getChannelId() {
		return channelId;
	}

	/**
	 * @return the customerInfo
	 */
	public CustomerInfo getCustomerInfo() {
		return customerInfo;
	}

	/**
	 * Get the engine status {@link EngineStatus}.
	 *
	 * @return the engine status.
	 */
	public EngineStatus getEngineStatus() {
		return engineStatus;
	}

	/**
	 * Get the mode {@link ScanMode}.
	 *
	 * @return
	 */
	public ScanMode getMode() {
		return mode;
	}

	public byte getOemId() {
		return oemId;
	}

	/**
	 * Get the resynchro.
	 *
	 * @return
	 */
	public short getResynchro() {
		return resynchro;
	}

	/**
	 * Get the protocol version.
	 *
	 * @return
	 */
	public byte getVersion() {
		return version;
	}

	/**
	 * Get the AnyDoorOpened status.
	 *
	 * @return
	 */
	public boolean isAnyDoorOpened() {
		return anyDoorOpened;
	}

	public boolean isCustomStatus1Enabled() {
		return customStatus1Enabled;
	}

	public boolean isCustomStatus2Enabled() {
		return customStatus2Enabled;
	}

	public boolean isCustomStatus3Enabled() {
		return customStatus3Enabled;
	}

	public boolean isHoodAjar() {
		return hoodAjar;
	}

	public boolean isIgnitionON() {
		return ignitionOn;
	}

	/**
	 * Get the locked status.
	 *
	 * @return
	 */
	public boolean isLocked() {
		return locked;
	}

	/**
	 * Get the trunk locked status.
	 *
	 * @return
	 */
	public boolean isTrunkLocked() {
		return trunkLocked;
	}

	/**
	 * Get the trunk ajar status.
	 *
	 * @return
	 */
	public boolean isTrunkOpened() {
		return trunkOpened;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Requires antennaId, channelId and mode to be non-null, since name() and toString() are
		// called on them. customerInfo and engineStatus may be null and then print as "null".
		final StringBuilder builder = new StringBuilder();

		// Version prints as a signed decimal, so the Daimler version shows as -125.
		builder.append("[Version: ").append(version);
		builder.append("][Antenna ID: ").append(antennaId.name());
		builder.append("][Channel ID: ").append(channelId.name());
		builder.append("][Mode: ").append(mode.toString());
		builder.append("][Resynchro: ").append(resynchro);
		builder.append("][Lock status: ").append(locked ? "Locked" : "Unlocked");
		builder.append("][Trunk Ajar status: ").append(trunkOpened ? "Opened" : "Closed");
		builder.append("][Trunk Lock status: ").append(trunkLocked ? "Locked" : "Unlocked");
		builder.append("][Doors Ajar status: ").append(anyDoorOpened ? "Opened" : "Closed");
		builder.append("][Ignition status: ").append(ignitionOn ? "ON" : "OFF");
		builder.append("][Custom1 status: ").append(customStatus1Enabled ? "ON" : "OFF");
		builder.append("][Custom2 status: ").append(customStatus2Enabled ? "ON" : "OFF");
		builder.append("][Custom3 status: ").append(customStatus3Enabled ? "ON" : "OFF");
		// oemId also prints signed, e.g. 0xF0 shows as -16.
		builder.append("][OEM ID: ").append(oemId);
		builder.append("][Customer info: ").append(customerInfo);
		builder.append("][Engine status: ").append(engineStatus);
		builder.append("][Hood ajar: ").append(hoodAjar);
		builder.append("]");

		return builder.toString();
	}

}
