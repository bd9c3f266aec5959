/*
 * Byte widths of primitive values, used when sizing encoded address fields.
 */
package hu.torvalin.jgrid.comm.core;

public interface PrimitiveDataSize {
	public static final int SIZE_OF_LONG = 8;
	public static final int SIZE_OF_INT = Integer.SIZE / 8;
}
