/*
 * Stand-in for ibis.ipl.PortType of the Ibis 1.x library (see Ibis).
 */
package ibis.ipl;

import java.io.IOException;

public class PortType {

	private final Ibis ibis;


	PortType(Ibis ibis) {

		this.ibis = ibis;
	}


	public SendPort createSendPort(String name) {

		return new SendPort();
	}


	/**
	 * @param upcall Gets each message once upcalls are enabled.
	 */
	public ReceivePort createReceivePort(String name, Upcall upcall) throws IOException {

		ReceivePort port = new ReceivePort(new ReceivePortIdentifier(name, ibis.host), upcall);
		ibis.opened(port);
		return port;
	}
}
