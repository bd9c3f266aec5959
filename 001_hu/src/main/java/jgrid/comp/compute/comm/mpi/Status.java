package jgrid.comp.compute.comm.mpi;

/**
 * The outcome of a receive.
 */
public abstract class Status {

	public int source;

	public int tag;

	/**
	 * The position of the completed request in the array given to Request.Waitany.
	 */
	public int index;


	public abstract int Get_count(Datatype datatype) throws MPIException;


	public abstract boolean Test_cancelled() throws MPIException;
}
