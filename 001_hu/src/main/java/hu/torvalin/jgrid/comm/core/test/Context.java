/*
 * Fixed execution context that only exposes the MPI instance given at construction.
 */
package hu.torvalin.jgrid.comm.core.test;

import jgrid.comp.compute.comm.mpi.MPI;

public class Context implements ExecutionContext {

	final MPI mpi;

	public Context(MPI mpi) {
		this.mpi = mpi;
	}

	public MPI getMPI() {
		return mpi;
	}
}
