/*
 * Describes a datatype by its element byte size, its display name and the array class its buffers
 * must be, so callers can check buffers and turn byte lengths into element counts.
 */
package hu.torvalin.jgrid.comm.mpiimpl;

import jgrid.comp.compute.comm.mpi.Datatype;
import jgrid.comp.compute.comm.mpi.MPIException;

public class DatatypeImpl extends Datatype {

	private final int size;

	private final String name;

	private final Class bufferType;


	DatatypeImpl(int size, String name, Class bufferType) {

		this.size = size;
		this.name = name;
		this.bufferType = bufferType;
	}


	boolean isCorrectBuffer(Object buf) {
		
		return bufferType.isInstance(buf);
	}


	public int Size() throws MPIException {

		return size;
	}


	public String toString() {

		return name;
	}


	public int calculateCount(int length) {

		// Integer division drops partial elements: a length of 10 with size 4 gives 2.
		return length/size;		
	}
}
