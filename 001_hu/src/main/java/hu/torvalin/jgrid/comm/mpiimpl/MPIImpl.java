/*
 * Holds the per-process communication state: the address table indexed by rank, this process's
 * rank, the messenger, and an inbox registered for this process's address. It publishes COMM_WORLD
 * and the BYTE datatype for callers. Finalize tears down the inbox, but only after Init has been
 * called. Package-private getters let the communicator, inbox and requests share this state.
 */
package hu.torvalin.jgrid.comm.mpiimpl;

import hu.torvalin.jgrid.comm.core.Messenger;
import hu.torvalin.jgrid.comm.core.TaskAddress;

import java.nio.ByteBuffer;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import jgrid.comp.compute.comm.mpi.MPI;
import jgrid.comp.compute.comm.mpi.MPIException;

public class MPIImpl extends MPI {

	/**
	 * If set to <code>true</code> then the MPI library has been initialized
	 * and not yet finalized.
	 */
	private boolean isInitialized;

	private final Messenger messenger;

	private final TaskAddress[] addresses;

	private final int myRank;

	private MPIInbox inbox;

	private ByteBuffer outboundBuffer;


	private final Logger log;


	public MPIImpl(Messenger messenger, TaskAddress[] addresses, int myRank) {

		this.messenger = messenger;
		this.addresses = addresses;
		this.myRank = myRank;
		this.isInitialized = false;
		// This must come after addresses and myRank are set, because the inbox registers itself
		// under myAddress().
		this.inbox = new MPIInbox(this);

		COMM_WORLD = new IntracommImpl(this);
		BYTE = new DatatypeImpl(1, "BYTE", byte[].class);
		
		this.log = Logger.getLogger(getClass().getName());
		
		Level logLevel = null;
		Properties config = messenger.getConfig();
		if (config.containsKey(getClass().getName() + ".logLevel")) {
			logLevel = Level.parse(config.getProperty(getClass().getName() + ".logLevel"));
		}
		// When the property is absent, logLevel stays null, so the logger inherits its parent's
		// level.
		log.setLevel(logLevel);

		if (log.isLoggable(Level.FINEST)) {
			log.log(Level.FINEST, "created", new Object[] {messenger, addresses, new Integer(myRank)});
		}
	}


	public String[] Init(String[] args) throws MPIException {

		isInitialized = true;
		
		return args; // TODO To process or not to process that is the question :)
	}


	public void Finalize() throws MPIException {

		// Repeated Finalize calls close only once, and without a prior Init nothing is closed.
		if (isInitialized) {
			isInitialized = false;
			close();
		}
	}


	public boolean Initialized() throws MPIException {

		return isInitialized;
	}


	public void Buffer_attach(byte[] buffer) throws MPIException {

		outboundBuffer = ByteBuffer.wrap(buffer);
	}


	public byte[] Buffer_detach() throws MPIException {

		byte buffer[] = outboundBuffer.array();
		outboundBuffer = null;

		return buffer;
	}


	TaskAddress[] getAddresses() {

		return addresses;
	}


	Messenger getMessenger() {

		return messenger;
	}


	int getMyRank() {

		return myRank;
	}


	ByteBuffer getOutboundBuffer() {

		return outboundBuffer;
	}


	TaskAddress myAddress() {

		return getAddresses()[getMyRank()];
	}


	MPIInbox getInbox() {

		return inbox;
	}

	
	private void close() {
		
		inbox.close();
		inbox = null;
		// Afterwards getInbox() returns null and COMM_WORLD is null.
		COMM_WORLD = null;
	}
}
