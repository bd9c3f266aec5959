/*
 * Result of a receive, either taken from a delivered Envelope or marking cancellation by abort.
 */
package hu.torvalin.jgrid.comm.mpiimpl;

import jgrid.comp.compute.comm.mpi.Datatype;
import jgrid.comp.compute.comm.mpi.MPIException;
import jgrid.comp.compute.comm.mpi.Status;

class StatusImpl extends Status {

	private final boolean aborted;

	private final int length;

	StatusImpl(Envelope e) {
		
		aborted = false;
		length = e.getLength();
		source = e.getSenderRank();
		tag = e.getTag();
	}


	StatusImpl() {
		
		// An aborted status reports count 0 and INVALID source and tag.
		aborted = true;
		length = 0;
		source = Envelope.INVALID;
		tag = Envelope.INVALID;
	}	


	public int Get_count(Datatype datatype) throws MPIException {

		if (aborted) {
			return 0;
		}
		DatatypeImpl dt = (DatatypeImpl) datatype;
		
		// Converts bytes to elements, for example 100 bytes of BYTE gives 100.
		return dt.calculateCount(length);
	}


	public boolean Test_cancelled() throws MPIException {

		return aborted;
	}
}
