/*
 * Helpers that turn strings into big-endian arrays of two bytes per char and back, and print bytes
 * in hex.
 */
package hu.torvalin.jgrid.comm.core.test;

import java.io.PrintStream;

public class Util {

	public static byte[] encode(String message) {
		char[] msg = message.toCharArray();
		byte[] result = new byte[msg.length * 2];

		for (int i = 0; i < msg.length; i++) {
			result[2 * i] = ((byte) ((msg[i] & 0xff00) >> 8));
			result[2 * i + 1] = (byte) (msg[i] & 0xff);
		}
		return result;
	}

	/**
	 * count is in bytes, so an odd trailing byte is dropped. For example, count 5 yields two
	 * chars.
	 */
	public static String decode(byte[] buf, int offset, int count) {
		char[] res = new char[count / 2];

		for (int i = 0; i < res.length; i++) {
			res[i] = (char) ((buf[offset + 2 * i] & 0xff) << 8 | (buf[offset + 2 * i + 1] & 0xff));
		}
		return new String(res);
	}

	public static void printDump(PrintStream pw, byte[] buf, int offset, int count) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < count; i++) {
			// Masking keeps the int non-negative, so byte -1 prints as 0xff, not as 0xffffffff.
			sb.append("0x").append(Integer.toHexString(buf[offset + i] & 0xff)).append(" ");
		}
		pw.println(sb.toString());
	}
}
