/*
 * A pending receive that the inbox completes. checkMessage decides whether an Envelope fits the
 * requested source and tag. onMessage copies the payload and publishes a StatusImpl, while abort
 * publishes a cancelled one. Wait blocks on this object's monitor until setStatus notifies it.
 */
package hu.torvalin.jgrid.comm.mpiimpl;

import jgrid.comp.compute.comm.mpi.MPIException;
import jgrid.comp.compute.comm.mpi.Request;
import jgrid.comp.compute.comm.mpi.Status;

class RequestImpl extends Request implements InboxListener {

	volatile StatusImpl status;

	MPIImpl mpi;

	byte[] buffer;

	int offset;

	int count;

	int tag;

	int source;


	RequestImpl(MPIImpl mpi, int source, int tag, byte[] buffer, int offset, int count) {

		this.mpi = mpi;
		this.source = source;
		this.tag = tag;
		this.buffer = buffer;
		this.offset = offset;
		this.count = count;
	}


	public Status Test() throws MPIException {

		return status;
	}


	public Status Wait() throws MPIException {

		synchronized (this) {
			// The loop re-checks status after spurious wakeups.
			while (status == null) {
				try {
					wait();
				}
				catch (InterruptedException e) {
					
					throw new MPIException("Operation Interrupted.", e);
				}
			}
		}
		
		return status;
	}

	
	public boolean checkMessage(Envelope message) {

		// -1 matches any tag or any source
		if (-1 == tag || message.getTag() == tag) {
			if (-1 == source || message.getSenderRank() == source) {
				return true;
			}
		}
		
		return false;
	}

	
	public void onMessage(Envelope message) {

		// The status is built before copying, so it records the full remaining length: a 100-byte
		// message received with count 40 copies 40 bytes yet reports 100.
		StatusImpl stat = new StatusImpl(message);
		message.getMessage(buffer, offset, count);
		setStatus(stat);
	}

	
	private synchronized void setStatus(StatusImpl stat) {

		status = stat;
		notify();
	}

	
	public void abort() {

		StatusImpl stat = new StatusImpl();
		setStatus(stat);
	}

	
	public boolean Is_null() {

		if (null != status) {
			return true;
		}
		        
		return false;
	}
}
