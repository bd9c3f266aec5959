/*
 * Stand-in for ibis.ipl.ReceivePort of the Ibis 1.x library (see Ibis): a server socket; each
 * connection's frames go to the upcall in order once upcalls are enabled.
 */
package ibis.ipl;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class ReceivePort {

	private final ReceivePortIdentifier identifier;

	private final Upcall upcall;

	private final ServerSocket server;

	private boolean upcallsEnabled = false;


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


	public void close() throws IOException {

		server.close();
	}
}
