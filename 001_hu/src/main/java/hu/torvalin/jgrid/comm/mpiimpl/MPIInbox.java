/*
 * Receives messages addressed to this process from the messenger's dispatcher and pairs each with
 * at most one waiting receive. getBuffer hands out one buffer per header until that header's data
 * is received. onMessage turns completed data into an Envelope. The Envelope goes to the first
 * matching listener, or onto a queue that addListener searches later if none matches. A message
 * and a listener therefore meet whichever arrives first. Both paths hold the inbox lock while
 * searching, so neither can slip past the other.
 */
package hu.torvalin.jgrid.comm.mpiimpl;

import hu.torvalin.jgrid.comm.core.Header;
import hu.torvalin.jgrid.comm.core.MessageListener;
import hu.torvalin.jgrid.comm.core.ReceiveStatus;

import java.nio.ByteBuffer;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

class MPIInbox implements MessageListener {

	private MPIImpl mpi;

	private Logger log;

	private final List listeners;

	private final List messages;

	private final Hashtable pendingMessages;


	public MPIInbox(MPIImpl mpi) {

		this.mpi = mpi;
		listeners = new LinkedList();
		messages = new LinkedList();
		this.log = Logger.getLogger(getClass().getName());
		pendingMessages = new Hashtable();

		mpi.getMessenger().getDispatcher().registerListener(mpi.myAddress(), this);
		log.log(Level.FINE, "Up and runnig.", mpi.myAddress());
	}


	/**
	 * {@inheritDoc}
	 */
	public ByteBuffer getBuffer(Header h) {

		ByteBuffer bb;

		// Repeated requests for the same header return the same buffer until onMessage drops the
		// entry.
		if (pendingMessages.containsKey(h)) {
			bb = (ByteBuffer) pendingMessages.get(h);
		}
		else {
			bb = ByteBuffer.allocate(h.getLength());
			pendingMessages.put(h, bb);
		}

		return bb;
	}


	/**
	 * See whether it is meant for us.
	 */
	public void onMessage(ReceiveStatus stat) {

		if (ReceiveStatus.DATA_RECEIVED == stat.getStatus()) {
			// Recipient equality compares task ids only, since MPITaskAddress.equals ignores rank
			// and execution node.
			if (!mpi.myAddress().equals(stat.getHeader().getRecipient())) {
				if (log.isLoggable(Level.FINE)) {
					log.log(Level.FINE, "Unexpected message dropped", stat);
				}
				return;
			}

			if (pendingMessages.containsKey(stat.getHeader())) {
				pendingMessages.remove(stat.getHeader());
			}

			// The Envelope reads the message type and tag from the buffer's current position,
			// which consumes the header.
			Envelope e = new Envelope(stat);
			handleUserDataMessage(e);
		}
		else if (ReceiveStatus.SYSTEM_CLOSED == stat.getStatus()) {
			stop();
		}
	}


	private void handleUserDataMessage(Envelope e) {

		InboxListener listener = null;

		synchronized (this) {
			Iterator it = listeners.iterator();
			while (it.hasNext()) {
				InboxListener l = (InboxListener) it.next();
				// Listeners are tried in registration order, and the first match wins.
				if (l.checkMessage(e)) {
					listener = l;
					it.remove(); // Each message is delivered to a single listener only
					break;
				}
			}

			if (null == listener) {
				// Unmatched messages wait in arrival order for a later addListener.
				messages.add(e);
				return;
			}
		}

		// Externalized notification to avoid deadlocks
		listener.onMessage(e);
	}


	/**
	 * Registers the specified listener for receiving a message.
	 * 
	 * @param listener
	 */
	public void addListener(InboxListener listener) {

		Envelope message = null;

		synchronized (this) {
			// Queued messages are scanned oldest first, so a receive gets the earliest matching
			// message.
			for (int i = 0; i < messages.size(); i++) {
				Envelope e = (Envelope) messages.get(i);
				if (listener.checkMessage(e)) {
					message = e;
					messages.remove(i);
					break;
				}
			}
			
			if (null == message) {
				listeners.add(listener);
				return;
			}
		}

		// The message is delivered outside the lock, as in handleUserDataMessage.
		listener.onMessage(message);
	}


	/**
	 * Removes a listener from being notified.
	 * 
	 * @param listener The listener to remove.
	 */
	public synchronized void removeListener(InboxListener listener) {

		listeners.remove(listener);
	}


	/**
	 * Drops queued messages and aborts all waiting listeners.
	 */
	public synchronized void stop() {

		messages.clear();
		Iterator it = listeners.iterator();
		while (it.hasNext()) {
			InboxListener l = (InboxListener) it.next();
			it.remove();
			// abort runs while the inbox lock is held and completes each pending request as
			// cancelled.
			l.abort();
		}

		log.log(Level.FINE, "Terminated", mpi.myAddress());
	}

	
	void close() {
		
		// Stop runs before deregistering so pending receives are aborted. mpi is cleared last
		// because stop and the deregistration still use it.
		stop();
		pendingMessages.clear();
		mpi.getMessenger().getDispatcher().removeListener(mpi.myAddress());
		mpi = null;
	}
}
