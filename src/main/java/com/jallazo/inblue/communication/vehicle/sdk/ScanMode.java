package com.jallazo.inblue.communication.vehicle.sdk;

/**
 * Scan mode.
 */
public class ScanMode {

	/**
	 * Advertising mode of protocol V1.
	 */
	public static enum AdvertisingModeV1 {

		/**
		 * Remote entry.<br>
		 * Standard (RKE) Remote Keyless Entry.
		 */
		REMOTE_ENTRY((byte) 0x00),
		/**
		 * Passive entry.
		 */
		PASSIVE_ENTRY((byte) 0x01),
		/**
		 * Passive start.
		 */
		PASSIVE_START((byte) 0x02),
		/**
		 * Park available.
		 */
		PARK_AVAILABLE((byte) 0x03),
		/**
		 * Synchronisation of TCount required.
		 */
		SYNC_TCOUNT((byte) 0x04);

		/**
		 * Check if provided value is valid for {@link AdvertisingModeV1}.
		 * 
		 * @param aValue
		 *            : value to check.
		 * @return true for a valid value.
		 */
		public static boolean contains(final int aValue) {
			// The int argument is compared with each constant's byte value; only 0 to 4 return
			// true.
			for (final AdvertisingModeV1 x : values()) {
				if (x.getValue() == aValue) {
					return true;
				}
			}
			return false;
		}

		private final byte	value;

		/**
		 * Constructor.
		 * 
		 * @param aValue
		 */
		private AdvertisingModeV1(final byte aValue) {
			value = aValue;
		}

		/**
		 * Get value of the Advertising mode.
		 * 
		 * @return : the value of the advertising mode V1.
		 */
		public byte getValue() {
			return value;
		}
	}

	public static final class BuilderProtocolV1 {
		// Variables
		private boolean	parkAvailable;
		private boolean	rke;
		private boolean	passiveEntry;
		private boolean	passiveStart;
		private boolean	tCountSyncAsked;

		/**
		 * Exactly one flag ends up true. REMOTE_ENTRY has no case of its own and reaches default,
		 * which sets rke. aValue must not be null, since switching on a null enum throws
		 * NullPointerException.
		 */
		public ScanMode build(final AdvertisingModeV1 aValue) {
			switch (aValue) {
			case PASSIVE_ENTRY:
				this.passiveEntry = true;
				this.parkAvailable = false;
				this.passiveStart = false;
				this.rke = false;
				this.tCountSyncAsked = false;
				break;
			case PASSIVE_START:
				this.passiveEntry = false;
				this.parkAvailable = false;
				this.passiveStart = true;
				this.rke = false;
				this.tCountSyncAsked = false;
				break;
			case PARK_AVAILABLE:
				this.passiveEntry = false;
				this.parkAvailable = true;
				this.passiveStart = false;
				this.rke = false;
				this.tCountSyncAsked = false;
				break;
			case SYNC_TCOUNT:
				this.passiveEntry = false;
				this.parkAvailable = false;
				this.passiveStart = false;
				this.rke = false;
				this.tCountSyncAsked = true;
				break;
			default:
				this.passiveEntry = false;
				this.parkAvailable = false;
				this.passiveStart = false;
				this.rke = true;
				this.tCountSyncAsked = false;
				break;
			}
			return new ScanMode(this);
		}
	}

	public static final class BuilderProtocolV2 {
		// Variables
		private boolean	parkAvailable;
		private boolean	rke;
		private boolean	passiveEntry;
		private boolean	passiveStart;
		private boolean	tCountSyncAsked;
		private boolean	pairing;

		/**
		 * Unlike V1, several flags can be set at once, and bits 6 and 7 are ignored. Example: 0x21
		 * sets rke and pairing; 0x06 sets passiveEntry and passiveStart.
		 */
		public ScanMode build(final byte aValue) {
			/*
			 * Bit 0 : RKE Bit 1 : PASSIVE ENTRY Bit 2 : PASSIVE START Bit 3 : PARK AVAILABLE Bit 4 : TCOUNT
			 * SYNCHRO_REQUEST Bit 5 : pairing
			 */
			rke = (aValue & 0x01) != 0;
			this.passiveStart = (aValue & 0x04) != 0;
			this.passiveEntry = (aValue & 0x02) != 0;
			this.parkAvailable = (aValue & 0x08) != 0;
			this.tCountSyncAsked = (aValue & 0x10) != 0;
			this.pairing = (aValue & 0x20) != 0;

			return new ScanMode(this);
		}
	}

	public static final class BuilderProtocolV3 {
		// Variables
		private boolean	rke;

		private boolean	pairing;

		private boolean	tCountSyncAsked;

		/**
		 * Only three bits are read, so passiveEntry, passiveStart and parkAvailable stay false for
		 * V3. Example: 0x05 sets rke and tCountSyncAsked.
		 */
		public ScanMode build(final byte aValue) {
			/*
			 * Bit 0 : RKE Bit 1 : Pairing Bit 2 : TCOUNT SYNCHRO_REQUEST
			 */
			rke = (aValue & 0x01) != 0;
			this.pairing = (aValue & 0x02) != 0;
			this.tCountSyncAsked = (aValue & 0x04) != 0;
			return new ScanMode(this);
		}
	}

	private static final int	REMOTE_ENTRY	= 0;
	private static final int	PASSIVE_ENTRY	= 1;
	private static final int	PASSIVE_START	= 2;
	private static final int	PARK_AVAILABLE	= 3;
	private static final int	SYNC_TCOUNT		= 4;
	@SuppressWarnings("unused")
	private static final int	UNUSED_5		= 5;
	@SuppressWarnings("unused")
	private static final int	ALT_2			= 2;
	@SuppressWarnings("unused")
	private static final int	ALT_1			= 1;

	private boolean	rke					= false;					// RKE
	private boolean pairing = false;
	
	private boolean	passiveEntry		= false;					// PASSIVE_ENTRY
	private boolean	passiveStart		= false;					// Passive Start
	private boolean	parkAvailable		= false;					// Park Available
	private boolean	tCountSyncAsked		= false;					// Synchro request T Count

	/**
	 * V1 has no pairing flag, so pairing keeps its false initial value.
	 */
	private ScanMode(final BuilderProtocolV1 aBuilder) {
		parkAvailable = aBuilder.parkAvailable;
		rke = aBuilder.rke;
		passiveEntry = aBuilder.passiveEntry;
		passiveStart = aBuilder.passiveStart;
		tCountSyncAsked = aBuilder.tCountSyncAsked;
	}

	private ScanMode(final BuilderProtocolV2 aBuilder) {
		parkAvailable = aBuilder.parkAvailable;
		rke = aBuilder.rke;
		passiveEntry = aBuilder.passiveEntry;
		passiveStart = aBuilder.passiveStart;
		tCountSyncAsked = aBuilder.tCountSyncAsked;
		pairing = aBuilder.pairing;
	}

	private ScanMode(final BuilderProtocolV3 aBuilder) {
		rke = aBuilder.rke;
		pairing = aBuilder.pairing;
		tCountSyncAsked = aBuilder.tCountSyncAsked;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		// pairing is not compared, so two modes that differ only in pairing are equal. hashCode
		// reads the same five fields, which keeps the two consistent.
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;

		ScanMode scanMode = (ScanMode) obj;

		if (rke != scanMode.rke)
			return false;
		if (passiveEntry != scanMode.passiveEntry)
			return false;
		if (passiveStart != scanMode.passiveStart)
			return false;
		if (tCountSyncAsked != scanMode.tCountSyncAsked)
			return false;
		return parkAvailable == scanMode.parkAvailable;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Folds the five flags with a multiplier of 31; rke alone gives 31^4 = 923521.
		int result = (rke ? 1 : 0);
		result = 31 * result + (passiveEntry ? 1 : 0);
		result = 31 * result + (passiveStart ? 1 : 0);
		result = 31 * result + (parkAvailable ? 1 : 0);
		result = 31 * result + (tCountSyncAsked ? 1 : 0);
		return result;
	}

	public boolean isPairing() {
		return this.pairing;
	}

	/**
	 * Get value of Park Available mode.
	 * 
	 * @return : true if activated.
	 */
	public boolean isParkAvailable() {
		return parkAvailable;
	}

	/**
	 * Get value of the Passive Entry status.
	 * 
	 * @return : true if activated.
	 */
	public boolean isPassiveEntry() {
		return passiveEntry;
	}

	/**
	 * Get value of the Passive Start status.
	 * 
	 * @return : true if activated.
	 */
	public boolean isPassiveStart() {
		return passiveStart;
	}

	/**
	 * Get value of the RKE for Remote Keyless Entry status.
	 * 
	 * @return : true if activated.
	 */
	public boolean isRKE() {
		return rke;
	}

	/**
	 * Get value of T Count sync asked.
	 * 
	 * @return : true if activated.
	 */
	public boolean isTCountSyncAsked() {
		return tCountSyncAsked;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Tokens appear in a fixed order, each with a leading space, e.g. " RKE PAIR". With no
		// flag set, the result is "UNKNOWN".
		String s = "";
		if (isRKE())
			s += " RKE";
		if (isPassiveStart())
			s += " PS";
		if (isPassiveEntry())
			s += " PE";
		if (isParkAvailable())
			s += " PARK";
		if (isTCountSyncAsked())
			s += " SYNC";
		if (isPairing())
			s += " PAIR";

		return (s.equals("") ? "UNKNOWN" : s);
	}

}
