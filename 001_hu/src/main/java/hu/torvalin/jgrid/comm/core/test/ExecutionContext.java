/*
 * Supplies a task with the MPI instance it communicates through.
 */
package hu.torvalin.jgrid.comm.core.test;

import jgrid.comp.compute.comm.mpi.MPI;

public interface ExecutionContext {

	MPI getMPI();
}
