package jgrid.comp.compute.comm.mpi;

/**
 * A communicator within one group of processes; source and tag -1 match any.
 */
public abstract class Intracomm extends Comm {

	public abstract Request Irecv(Object buf, int offset, int count, Datatype type, int source, int tag) throws MPIException;


	public abstract Status Recv(Object buf, int offset, int count, Datatype type, int source, int tag) throws MPIException;


	public abstract void Send(Object buf, int offset, int count, Datatype type, int dest, int tag) throws MPIException;


	public abstract int Rank() throws MPIException;


	public abstract int Size() throws MPIException;
}
