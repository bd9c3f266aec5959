package jgrid.comp.compute.comm.mpi;

/**
 * A communicator.
 */
public class Comm {
}
