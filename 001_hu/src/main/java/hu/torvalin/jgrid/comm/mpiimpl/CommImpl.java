/*
 * Empty communicator subtype of Comm that adds no behaviour of its own.
 */
package hu.torvalin.jgrid.comm.mpiimpl;

import jgrid.comp.compute.comm.mpi.Comm;

class CommImpl extends Comm {
}
