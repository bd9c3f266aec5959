/*
 * Rebuilds task addresses from buffer bytes. getMaxLength bounds the bytes one address takes.
 */
package hu.torvalin.jgrid.comm.core;

import java.nio.ByteBuffer;

public interface TaskAddressFactory {

	TaskAddress fromByteBuffer(ByteBuffer buffer) throws NotEnoughDataException;

	int getMaxLength();
}
