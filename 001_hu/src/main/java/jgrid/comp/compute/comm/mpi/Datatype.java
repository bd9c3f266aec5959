package jgrid.comp.compute.comm.mpi;

/**
 * The type of the elements of a message buffer.
 */
public abstract class Datatype {

	/**
	 * @return The size of one element in bytes.
	 */
	public abstract int Size() throws MPIException;
}
