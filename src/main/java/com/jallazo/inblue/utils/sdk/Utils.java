/*
 * Converts byte arrays to hex text through one static helper; the class has no instances.
 */
package com.jallazo.inblue.utils.sdk;

/**
 * Byte helpers of the vehicle protocol.
 */
public final class Utils {

	private Utils() {
	}

	/**
	 * Two upper-case hex digits per byte, no separator: {0x01, 0xAB} gives "01AB".
	 */
	public static String getHexString(final byte[] aBytes) {
		final StringBuilder builder = new StringBuilder();
		for (final byte b : aBytes) {
			// %X prints a negative byte as its unsigned value, so (byte) 0xAB gives AB with no
			// minus sign.
			builder.append(String.format("%02X", b));
		}
		return builder.toString();
	}
}
