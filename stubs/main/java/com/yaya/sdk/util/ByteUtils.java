// Stand-in for the room SDK's byte helpers (the vendor's SDK is not available here).
package com.yaya.sdk.util;

public class ByteUtils {

	/**
	 * 16-bit samples to bytes, low byte first.
	 */
	public static byte[] shortsToByteArray(short[] shorts) {
		byte[] bytes = new byte[shorts.length * 2];
		for (int i = 0; i < shorts.length; i++) {
			bytes[2 * i] = (byte) shorts[i];
			bytes[2 * i + 1] = (byte) (shorts[i] >> 8);
		}
		return bytes;
	}
}
