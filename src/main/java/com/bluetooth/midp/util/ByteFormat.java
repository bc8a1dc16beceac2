package com.bluetooth.midp.util;

/**
 * Formats bytes as text.
 */
public final class ByteFormat {

	private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

	private ByteFormat() {
	}

	/**
	 * @return two upper-case hex digits a byte, no separators: {0x0a, (byte) 0xff} gives "0AFF"
	 */
	public static String format(final byte[] bytes) {
		final StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (final byte b : bytes) {
			sb.append(DIGITS[(b >> 4) & 0xf]).append(DIGITS[b & 0xf]);
		}
		return sb.toString();
	}
}
