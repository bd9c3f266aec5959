/*
 * Task address identified by one int and encoded as four bytes. Equality and hashing use only the
 * id, so equal ids match as hash keys.
 */
package hu.torvalin.jgrid.comm.core.test;

import hu.torvalin.jgrid.comm.core.PrimitiveDataSize;
import hu.torvalin.jgrid.comm.core.TaskAddress;

import java.nio.ByteBuffer;

public class CTTaskAddress implements TaskAddress {

	private final int id;

	public CTTaskAddress(int id) {
		this.id = id;
	}

	/**
	 * Writes four bytes at the buffer's position, matching getSize and what CTTaskAddressFactory
	 * reads.
	 */
	public void toByteBuffer(ByteBuffer buffer) {
		buffer.putInt(id);
	}

	public int getSize() {
		return PrimitiveDataSize.SIZE_OF_INT;
	}

	public int getId() {
		return id;
	}

	public boolean equals(Object obj){
		if(!(obj instanceof CTTaskAddress))
			return false;
		CTTaskAddress other = (CTTaskAddress) obj;
		if (id == other.id)
			return true;
		return false;
	}

	public int hashCode(){
		return id;
	}
}
