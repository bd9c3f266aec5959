/*
 * Stand-in for the Ibis 1.x communication library (ibis.ipl), which no registry serves in the
 * form this project calls. Only the members the project calls; ports are TCP sockets on this
 * machine and messages are Java-serialized frames.
 */
package ibis.ipl;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class Ibis {

	final String host;

	private final List<ReceivePort> receivePorts = new ArrayList<ReceivePort>();


	private Ibis(String host) {

		this.host = host;
	}


	/**
	 * @param resizeHandler Not used: this stand-in tells nobody of joining instances.
	 */
	public static Ibis createIbis(StaticProperties properties, Object resizeHandler) throws IbisException {

		try {
			return new Ibis(InetAddress.getLocalHost().getHostAddress());
		}
		catch (IOException e) {
			throw new IbisException("No address for this host", e);
		}
	}


	public PortType createPortType(String name, StaticProperties properties) {

		return new PortType(this);
	}


	synchronized void opened(ReceivePort port) {

		receivePorts.add(port);
	}


	/**
	 * Closes the receive ports of this instance.
	 */
	public void end() throws IOException {

		List<ReceivePort> ports;
		synchronized (this) {
			ports = new ArrayList<ReceivePort>(receivePorts);
			receivePorts.clear();
		}
		for (ReceivePort port : ports) {
			port.close();
		}
	}
}
