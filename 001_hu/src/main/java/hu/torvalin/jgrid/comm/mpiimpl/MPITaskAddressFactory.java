/*
 * Decodes task addresses from byte buffers as MPITaskAddress and reports their fixed serialized
 * size.
 */
package hu.torvalin.jgrid.comm.mpiimpl;

import hu.torvalin.jgrid.comm.core.NotEnoughDataException;
import hu.torvalin.jgrid.comm.core.TaskAddress;
import hu.torvalin.jgrid.comm.core.TaskAddressFactory;

import java.nio.ByteBuffer;

public class MPITaskAddressFactory implements TaskAddressFactory {

	public TaskAddress fromByteBuffer(ByteBuffer buffer) throws NotEnoughDataException {

		return new MPITaskAddress(buffer);
	}


	public int getMaxLength() {

		// The size is 20 bytes: the two longs of the task id plus the int rank.
		return MPITaskAddress.getMaxSize();
	}
}
