/*
 * Decodes CTTaskAddress values written as one int, reading exactly four bytes.
 */
package hu.torvalin.jgrid.comm.core.test;

import hu.torvalin.jgrid.comm.core.NotEnoughDataException;
import hu.torvalin.jgrid.comm.core.PrimitiveDataSize;
import hu.torvalin.jgrid.comm.core.TaskAddress;
import hu.torvalin.jgrid.comm.core.TaskAddressFactory;

import java.nio.ByteBuffer;

public class CTTaskAddressFactory implements TaskAddressFactory {

	public TaskAddress fromByteBuffer(ByteBuffer buffer)
			throws NotEnoughDataException {
		// Throws before consuming anything when fewer than four bytes remain, so the buffer
		// position is unchanged and the read can be retried once more data arrives.
		if (buffer.remaining() < PrimitiveDataSize.SIZE_OF_INT)
			throw new NotEnoughDataException();
		int id = buffer.getInt();
		return new CTTaskAddress(id);
	}

	public int getMaxLength() {
		return PrimitiveDataSize.SIZE_OF_INT;
	}
}
