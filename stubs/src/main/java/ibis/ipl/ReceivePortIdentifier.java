/*
 * Stand-in for ibis.ipl.ReceivePortIdentifier of the Ibis 1.x library (see Ibis): the name of a
 * receive port and the socket address it listens on.
 */
package ibis.ipl;

import java.io.Serializable;

public class ReceivePortIdentifier implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;

	final String host;

	int port;


	ReceivePortIdentifier(String name, String host) {

		this.name = name;
		this.host = host;
	}


	public String name() {

		return name;
	}
}
