package hu.torvalin.jgrid.comm.core;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * State values as the code uses them: DISCONNECTED at construction, CONNECTING while a connect is
 * pending, CONNECTED once connected, CLOSED after close.
 */
public class OutboundLink extends Link {

	/**
	 * Milliseconds passed to wait while no connect can be finished.
	 */
	private static final int CONNECTION_STATE_POLLING_PERIOD = 2000;

	private ByteBuffer headerBuffer;

	public OutboundLink(final SocketAddress remoteNode) throws IOException {
		super(remoteNode);

		channel = SocketChannel.open();
		state = DISCONNECTED;
		log = Logger.getLogger(getClass().getName());
		headerBuffer = null;
		// Configure non-blocking mode
		channel.configureBlocking(false);
		if(log.isLoggable(Level.FINER))
			log.log(Level.FINER, "OutboundLink created by address.", remoteNode);
	}

	public synchronized void reConnect() throws IOException, InterruptedException {
		checkState();

		channel.close();
		channel = SocketChannel.open();
		if (channel.connect(remoteNode)) {
			// Immediate connection.
			changeState(CONNECTED);
			// Disables Nagle's algorithm so the small header write is sent without delay.
			channel.socket().setTcpNoDelay(true);
		} else {
			// Async connection.
			changeState(CONNECTING);
		}
		if(log.isLoggable(Level.FINEST)) {
			log.log(Level.FINEST, "Connecting", this);
        }
	}

	@Override
	public synchronized void close() {
		// Closing twice is a no-op.
		if (state == CLOSED) {
			return;
        }
		if(state != DISCONNECTED) {
			// Dropped so the next send allocates a fresh header buffer.
			headerBuffer = null;
			try {
				channel.close();
				if(log.isLoggable(Level.FINEST)) {
					log.log(Level.FINEST, "Closing link", new Object[] { this });
                }
			} catch (IOException ignore) {
				log.log(Level.FINEST, "Exception when closing link", new Object[] { this, ignore });
			}
		}
		changeState(CLOSED);
	}

	private synchronized void waitForConnection() throws IOException, InterruptedException {
		// Loops until CONNECTED; wait releases this monitor for up to two seconds per round.
		while (CONNECTED != state) {
			checkState();
			if((channel.validOps() & SelectionKey.OP_CONNECT) != 0) {
				if(channel.finishConnect()) {
					changeState(CONNECTED);
					channel.socket().setTcpNoDelay(true);
				} else {
					// When finishConnect reports the connect still pending, a new connection
					// attempt is started.
					reConnect();
				}
			} else {
				wait(CONNECTION_STATE_POLLING_PERIOD);
			}
		}
	}

	/**
	 * Synchronized so a header and its body are written back to back, with no other send in
	 * between.
	 */
	public synchronized void send(TaskAddress sender, TaskAddress recipient, ByteBuffer message) throws IOException, InterruptedException {
		updateTimeStamp();
		waitForConnection();
		// Create and send header.
		Header h = new Header(sender, recipient, message.remaining());

		if(log.isLoggable(Level.FINEST)) {
			log.log(Level.FINEST, "Sending message", new Object[] { h, message });
        }
		// Allocated at this header's length and reused by later sends while their headers fit.
		if (headerBuffer == null || headerBuffer.capacity() < h.getMaxLength()) {
			headerBuffer = ByteBuffer.allocateDirect(h.getMaxLength());
		} else {
			headerBuffer.clear();
        }
		channel.write(h.toByteBuffer(headerBuffer));
		// Send message
		channel.write(message);
	}
}
