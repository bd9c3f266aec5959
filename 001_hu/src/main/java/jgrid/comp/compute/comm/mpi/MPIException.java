/*
 * Reports a failed MPI call, such as an interrupted Request.Waitany, with its cause.
 */
package jgrid.comp.compute.comm.mpi;

public class MPIException extends Exception {

	private static final long serialVersionUID = 1L;


	public MPIException(String message, Throwable cause) {

		super(message, cause);
	}
}
