package hu.lanlerex.irt.jgrid.compute.ibis.mpj;

import ibis.ipl.ReceivePort;
import ibis.ipl.SendPort;

import java.io.IOException;

/**
 * The Ibis message passing of one task of an MPI application: a port to and from each other rank.
 */
public class MPJ {

	private final SendPort[] sendPorts;

	private final ReceivePort[] receivePorts;


	MPJ(SendPort[] sendPorts, ReceivePort[] receivePorts) {

		this.sendPorts = sendPorts;
		this.receivePorts = receivePorts;
	}


	/**
	 * Closes the ports.
	 */
	public void finish() throws MPJException {

		try {
			for (int i = 0; i < sendPorts.length; i++) {
				if (sendPorts[i] != null) {
					sendPorts[i].close();
				}
				if (receivePorts[i] != null) {
					receivePorts[i].close();
				}
			}
		}
		catch (IOException e) {
			throw new MPJException("Closing the ports failed", e);
		}
	}
}
