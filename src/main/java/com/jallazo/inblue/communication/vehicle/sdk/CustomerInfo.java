/*
 * Groups optional brand-specific vehicle data for one customer record. Each of the three slots
 * holds a nested value type: a pairing byte array, a single key flag, or a set of door open and
 * lock flags plus an accessory flag. Slots start null and are filled only through their setters,
 * so a reader must null-check each getter. ScanInfo's builder starts from an empty instance.
 * toString chains the nested toString outputs into one line.
 */
package com.jallazo.inblue.communication.vehicle.sdk;

import androidx.annotation.Nullable;

import com.jallazo.inblue.utils.sdk.Utils;

/**
 * InBlue car customer information.
 */
public class CustomerInfo {

	private DaimlerInfo daimlerInfo;
	private MIBInfo mibInfo;
	private GeelyInfo geelyInfo;

	@Nullable
	public DaimlerInfo getDaimlerInfo() {
		return daimlerInfo;
	}

	@Nullable
	public GeelyInfo getGeelyInfo() {
		return geelyInfo;
	}

	@Nullable
	public MIBInfo getMIBInfo() {
		return mibInfo;
	}

	/**
	 * Setters accept null, which clears a slot that was set before.
	 */
	public void setDaimlerInfo(DaimlerInfo daimlerInfo) {
		this.daimlerInfo = daimlerInfo;
	}

	public void setGeelyInfo(GeelyInfo geelyInfo) {
		this.geelyInfo = geelyInfo;
	}

	public void setMIBInfo(MIBInfo mibInfo) {
		this.mibInfo = mibInfo;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();

		// StringBuilder.append(Object) writes "null" for an unset slot, so toString works on a
		// partly filled instance.
		builder.append("Daimler info: ").append(daimlerInfo);
		builder.append(", MIB info: ").append(mibInfo);
		builder.append(", Geely info: ").append(geelyInfo);

		return builder.toString();
	}

	public static class DaimlerInfo {

		/**
		 * The constructor always assigns the passed array over this initial value, so this value
		 * is never seen after construction.
		 */
		private byte[]	rndPairingArray				= { 0x00, 0x00, 0x00, 0x00 };

		public DaimlerInfo(byte[] rndPairingArray) {
			// The caller's array reference is stored, not copied, so later writes to that array
			// show through getRndPairingArray and toString.
			this.rndPairingArray = rndPairingArray;
		}

		public byte[] getRndPairingArray() {
			return rndPairingArray;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("Rnd pairing array: ").append(Utils.getHexString(rndPairingArray));
			return builder.toString();
		}
	}

	public static class MIBInfo {

		/**
		 * Set once in the constructor with no setter, so a MIBInfo never changes after it is
		 * built.
		 */
		private boolean	keyFixed;

		public MIBInfo(boolean keyFixed) {
			this.keyFixed = keyFixed;
		}

		public boolean isKeyFixed() {
			return keyFixed;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("Is key fixed: ").append(keyFixed);
			return builder.toString();
		}
	}

	public static class GeelyInfo {
		private boolean	frontLeftDoorOpened;
		private boolean	frontRightDoorOpened;
		private boolean	rearLeftDoorOpened;
		private boolean	rearRightDoorOpened;
		private boolean	frontLeftDoorLocked;
		private boolean	frontRightDoorLocked;
		private boolean	rearLeftDoorLocked;
		private boolean	rearRightDoorLocked;
		/**
		 * Not a constructor argument: it starts false and changes only through setAccStatus, so
		 * isAccOn reports false until that call.
		 */
		private boolean	accStatus;

		/**
		 * All eight arguments are booleans: the four opened flags come first, then the four locked
		 * flags, each in front-left, front-right, rear-left, rear-right order. The compiler cannot
		 * catch arguments passed in the wrong order.
		 */
		public GeelyInfo(boolean frontLeftDoorOpened, boolean frontRightDoorOpened, boolean rearLeftDoorOpened, boolean rearRightDoorOpened, boolean frontLeftDoorLocked,
				boolean frontRightDoorLocked, boolean rearLeftDoorLocked, boolean rearRightDoorLocked) {
			this.frontLeftDoorOpened = frontLeftDoorOpened;
			this.frontRightDoorOpened = frontRightDoorOpened;
			this.rearLeftDoorOpened = rearLeftDoorOpened;
			this.rearRightDoorOpened = rearRightDoorOpened;
			this.frontLeftDoorLocked = frontLeftDoorLocked;
			this.frontRightDoorLocked = frontRightDoorLocked;
			this.rearLeftDoorLocked = rearLeftDoorLocked;
			this.rearRightDoorLocked = rearRightDoorLocked;
		}

		public boolean isAccOn() {
			return accStatus;
		}

		public boolean isFrontLeftDoorLocked() {
			return frontLeftDoorLocked;
		}

		public boolean isFrontLeftDoorOpened() {
			return frontLeftDoorOpened;
		}

		public boolean isFrontRightDoorLocked() {
			return frontRightDoorLocked;
		}

		public boolean isFrontRightDoorOpened() {
			return frontRightDoorOpened;
		}

		public boolean isRearLeftDoorLocked() {
			return rearLeftDoorLocked;
		}

		public boolean isRearLeftDoorOpened() {
			return rearLeftDoorOpened;
		}

		public boolean isRearRightDoorLocked() {
			return rearRightDoorLocked;
		}

		public boolean isRearRightDoorOpened() {
			return rearRightDoorOpened;
		}

		public void setAccStatus(boolean accStatus) {
			this.accStatus = accStatus;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();

			builder.append("Front left door opened: ").append(frontLeftDoorOpened);
			builder.append(", Front right door opened: ").append(frontRightDoorOpened);
			builder.append(", Rear left door opened: ").append(rearLeftDoorOpened);
			builder.append(", Rear right door opened: ").append(rearRightDoorOpened);
			builder.append(", Front left door locked: ").append(frontLeftDoorLocked);
			builder.append(", Front right door locked: ").append(frontRightDoorLocked);
			builder.append(", Rear left door locked: ").append(rearLeftDoorLocked);
			builder.append(", Rear right door locked: ").append(rearRightDoorLocked);
			// The accessory flag is printed last, after the eight door flags, in the same order as
			// the constructor arguments.
			builder.append(", Acc Status: ").append(accStatus);

			return builder.toString();
		}
	}
}
