/*
 * Listener that hands out one shared 1024-byte buffer for every incoming header and lets a thread
 * block until onMessage stores a status.
 */
package hu.torvalin.jgrid.comm.core;

import hu.torvalin.jgrid.comm.core.test.CTTaskAddress;

import java.nio.ByteBuffer;
import java.util.logging.Logger;

class SimpleListener implements MessageListener {

	ByteBuffer buff = ByteBuffer.allocate(1024);

	CTTaskAddress sender;
	CTTaskAddress receiver;

	ReceiveStatus stat;

	Logger log;

	public SimpleListener(CTTaskAddress sender, CTTaskAddress receiver) {
		this.sender = sender;
		this.receiver = receiver;
		log = Logger.getLogger(SimpleListener.class.getName());
	}

	public ByteBuffer getBuffer(Header h) {
		log.finest("Request for buffer");
		return buff;
	}

	/**
	 * Stores the latest status and wakes one waiter. Later calls overwrite it.
	 */
	public synchronized void onMessage(ReceiveStatus stat) {
		log.finest("Message received.");
		this.stat = stat;
		notify();
	}

	/**
	 * Returns null if interrupted while waiting. The status is never reset, so later calls return
	 * the stored one at once.
	 */
	public synchronized ReceiveStatus await() {
		while (stat == null) {
			try {
				wait();
			} catch (InterruptedException e) {
				return null;
			}
		}
		return stat;
	}
}
