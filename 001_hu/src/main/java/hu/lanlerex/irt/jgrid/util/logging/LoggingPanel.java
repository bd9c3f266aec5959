/*
 * Receives log lines over TCP and appends them to a read-only text area. start opens a server
 * socket on localhost and localPort, stores the port actually bound, and runs a daemon thread that
 * accepts connections. Each connection gets its own daemon reader thread that posts every line to
 * the event-dispatching thread. stop closes the server and the connections, which ends those
 * threads through their IOException. An address or port set while listening takes effect only at
 * the next start after a stop.
 */
package hu.lanlerex.irt.jgrid.util.logging;

import java.awt.BorderLayout;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Shows the log that services send with a java.util.logging.SocketHandler: a TCP server on the
 * given address and port (0: any free port, known once started) whose lines are appended here.
 */
public class LoggingPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JTextArea text = new JTextArea();

	/**
	 * Defaults to the machine's own address, or the loopback address if that cannot be resolved.
	 */
	private InetAddress localhost;

	/**
	 * 0 asks for any free port; start replaces it with the bound one, so a later restart reuses
	 * that port.
	 */
	private int localPort = 0;

	private ServerSocket server;

	/**
	 * Guarded by the panel's lock: receive adds to it, stop closes and empties it.
	 */
	private final List<Socket> clients = new ArrayList<Socket>();


	public LoggingPanel() {

		super(new BorderLayout());
		text.setEditable(false);
		add(new JScrollPane(text), BorderLayout.CENTER);
		try {
			localhost = InetAddress.getLocalHost();
		}
		catch (UnknownHostException e) {
			localhost = InetAddress.getLoopbackAddress();
		}
	}


	public InetAddress getLocalhost() {

		return localhost;
	}


	public void setLocalhost(InetAddress localhost) {

		this.localhost = localhost;
	}


	public int getLocalPort() {

		return localPort;
	}


	public void setLocalPort(int localPort) {

		this.localPort = localPort;
	}


	/**
	 * Starts listening.
	 * 
	 * @return Whether the panel listens now.
	 */
	public synchronized boolean start() {

		if (server != null) {
			// A second call opens no other socket.
			return true;
		}
		try {
			// Backlog of 50 pending connections; an address in use or not local makes start answer
			// false.
			server = new ServerSocket(localPort, 50, localhost);
		}
		catch (IOException e) {
			return false;
		}
		localPort = server.getLocalPort();
		// The thread keeps its own reference, so stop setting server to null does not affect it.
		final ServerSocket listening = server;
		Thread acceptor = new Thread("LoggingPanel " + localPort) {

			public void run() {

				try {
					while (true) {
						// accept throws once stop closes the socket, which ends this loop and the
						// thread.
						receive(listening.accept());
					}
				}
				catch (IOException closed) {
				}
			}
		};
		acceptor.setDaemon(true);
		acceptor.start();
		return true;
	}


	/**
	 * Synchronized so the client list is not changed while stop walks it.
	 */
	private synchronized void receive(final Socket client) {

		clients.add(client);
		Thread reader = new Thread("LoggingPanel reader") {

			public void run() {

				try (BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()))) {
					for (String line; (line = in.readLine()) != null;) {
						final String shown = line + "\n";
						// JTextArea is changed only on the event-dispatching thread; lines of one
						// connection are appended in the order read.
						SwingUtilities.invokeLater(new Runnable() {

							public void run() {

								text.append(shown);
							}
						});
					}
				}
				catch (IOException closed) {
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
	}


	/**
	 * Stops listening and closes the connections of the services.
	 * 
	 * @return Whether the panel is stopped.
	 */
	public synchronized boolean stop() {

		try {
			if (server != null) {
				// If closing one socket fails, the rest stay open, the fields are kept and false
				// is returned.
				server.close();
			}
			for (Socket client : clients) {
				client.close();
			}
		}
		catch (IOException e) {
			return false;
		}
		server = null;
		clients.clear();
		return true;
	}


	public void clear() {

		text.setText("");
	}
}
