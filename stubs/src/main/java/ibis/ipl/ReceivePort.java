/*
 * Stand-in for ibis.ipl.ReceivePort of the Ibis 1.x library (see Ibis): a server socket; each
 * connection's frames go to the upcall in order once upcalls are enabled, or, without an upcall,
 * to receive().
 */
package ibis.ipl;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Binds to a port the system picks and stores it in the identifier, which SendPort.connect reads;
 * enableConnections starts a daemon acceptor, and each connection gets a daemon reader that splits
 * frames prefixed by an int length and, with an upcall, blocks until enableUpcalls.
 */
public class ReceivePort {

	private final ReceivePortIdentifier identifier;

	private final Upcall upcall;

	private final ServerSocket server;

	private boolean upcallsEnabled = false;

	private final BlockingQueue<ReadMessage> received = new LinkedBlockingQueue<ReadMessage>();


	ReceivePort(ReceivePortIdentifier identifier, Upcall upcall) throws IOException {

		this.identifier = identifier;
		this.upcall = upcall;
		server = new ServerSocket(0, 50, InetAddress.getByName(identifier.host));
		identifier.port = server.getLocalPort();
	}


	public ReceivePortIdentifier identifier() {

		return identifier;
	}


	public void enableConnections() {

		Thread acceptor = new Thread("ReceivePort " + identifier.name()) {

			public void run() {

				try {
					while (true) {
						serve(server.accept());
					}
				}
				catch (IOException closed) {
				}
			}
		};
		acceptor.setDaemon(true);
		acceptor.start();
	}


	public synchronized void enableUpcalls() {

		upcallsEnabled = true;
		notifyAll();
	}


	private synchronized void awaitUpcalls() throws InterruptedException {

		while (!upcallsEnabled) {
			wait();
		}
	}


	private void serve(final Socket socket) {

		Thread reader = new Thread("ReceivePort " + identifier.name() + " reader") {

			public void run() {

				try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
					while (true) {
						byte[] frame = new byte[in.readInt()];
						in.readFully(frame);
						if (upcall == null) {
							received.add(new ReadMessage(frame));
							continue;
						}
						awaitUpcalls();
						upcall.upcall(new ReadMessage(frame));
					}
				}
				catch (IOException closed) {
				}
				catch (InterruptedException stopped) {
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
	}


	/**
	 * Explicit receipt: waits for the next message of a port without an upcall.
	 */
	public ReadMessage receive() throws IOException {

		try {
			return received.take();
		}
		catch (InterruptedException e) {
			throw new IOException("Interrupted", e);
		}
	}


	public void close() throws IOException {

		server.close();
	}
}
