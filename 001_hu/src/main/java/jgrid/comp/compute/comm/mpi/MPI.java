package jgrid.comp.compute.comm.mpi;

/**
 * The MPI library a compute service hands to its tasks. Each task gets its own instance, so the
 * world communicator and the datatypes are instance fields.
 */
public abstract class MPI {

	public Intracomm COMM_WORLD;

	public Datatype BYTE;


	public abstract String[] Init(String[] args) throws MPIException;


	public abstract void Finalize() throws MPIException;


	public abstract boolean Initialized() throws MPIException;


	public abstract void Buffer_attach(byte[] buffer) throws MPIException;


	public abstract byte[] Buffer_detach() throws MPIException;
}
