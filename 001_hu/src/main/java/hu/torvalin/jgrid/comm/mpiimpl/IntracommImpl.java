/*
 * Point-to-point communicator over the shared MPIImpl. Send wraps a byte array in a user-data
 * Envelope and hands it to the messenger's sender. Irecv registers a RequestImpl with the inbox,
 * which completes it when a matching message arrives or is already queued. Recv is Irecv followed
 * by Wait, so it blocks. Only byte arrays with the BYTE datatype are accepted.
 */
package hu.torvalin.jgrid.comm.mpiimpl;

import java.io.IOException;

import jgrid.comp.compute.comm.mpi.Datatype;
import jgrid.comp.compute.comm.mpi.Intracomm;
import jgrid.comp.compute.comm.mpi.MPIException;
import jgrid.comp.compute.comm.mpi.Request;
import jgrid.comp.compute.comm.mpi.Status;

class IntracommImpl extends Intracomm {

	private final MPIImpl mpi;


	public IntracommImpl(MPIImpl impl) {

		mpi = impl;
	}


	public Request Irecv(Object buf, int offset, int count, Datatype type, int source, int tag) throws MPIException {

		// This is a reference comparison, so only the BYTE instance created by this MPIImpl passes
		// and the cast below cannot fail.
		if (mpi.BYTE != type) {
			throw new UnsupportedOperationException("Specified datatype not supported: " + type);
		}
		DatatypeImpl dt = (DatatypeImpl) type;
		if (!dt.isCorrectBuffer(buf)) {
			throw new IllegalArgumentException("Invalid buffer type.");
		}
		byte[] buffer = (byte[]) buf;
		RequestImpl req = new RequestImpl(mpi, source, tag, buffer, offset, count);
		// This may call onMessage on req before returning if a queued message already matches.
		mpi.getInbox().addListener(req);

		return req;
	}


	public int Rank() throws MPIException {

		return mpi.getMyRank();
	}


	public Status Recv(Object buf, int offset, int count, Datatype type, int source, int tag) throws MPIException {

		Request req = Irecv(buf, offset, count, type, source, tag);
		
		return req.Wait();
	}


	public void Send(Object buf, int offset, int count, Datatype type, int dest, int tag) throws MPIException {

		if (mpi.BYTE != type) {
			throw new UnsupportedOperationException("Specified datatype not supported: " + type);
		}
		DatatypeImpl dt = (DatatypeImpl) type;
		if (!dt.isCorrectBuffer(buf)) {
			throw new IllegalArgumentException("Invalid buffer type.");
		}
		byte[] buffer = (byte[]) buf;
		Envelope message = new Envelope(Envelope.USER_DATA, tag, buffer, offset, count);
		// dest indexes the address table directly, so a rank outside 0..Size()-1 throws
		// ArrayIndexOutOfBoundsException.
		MPITaskAddress recipient = (MPITaskAddress) mpi.getAddresses()[dest];
		MPITaskAddress sender = (MPITaskAddress) mpi.myAddress();

		try {
			mpi.getMessenger().getSender().bsend(recipient.getExecutionNode(), sender, recipient, message.asByteBuffer());
		}
		catch (IOException e) {
			e.printStackTrace();
			throw new MPIException("Sending failed.", e);
		}
		catch (InterruptedException e) {
			throw new MPIException("Sending interrupted", e);
		}
	}


	public int Size() throws MPIException {

		return mpi.getAddresses().length;
	}
}
