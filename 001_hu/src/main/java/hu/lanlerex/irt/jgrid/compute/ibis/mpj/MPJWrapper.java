package hu.lanlerex.irt.jgrid.compute.ibis.mpj;

import hu.lanlerex.irt.jgrid.compute.common.TaskAllocationWrapper;

import ibis.ipl.Ibis;
import ibis.ipl.PortType;
import ibis.ipl.ReceivePort;
import ibis.ipl.ReceivePortIdentifier;
import ibis.ipl.SendPort;

import java.io.IOException;

import jgrid.comp.compute.TaskAllocation;

import net.jini.id.Uuid;

/**
 * Builds the MPJ of one rank: at allocation it opens a receive port from each other rank, whose
 * identifiers travel with the allocation; preInit connects a send port to each other rank's.
 */
public class MPJWrapper {

	private final PortType portType;

	private final int rank;

	private final Uuid appID;

	private final ReceivePort[] receivePorts;

	private final SendPort[] sendPorts;


	/**
	 * @param host The host the task runs on; the ports listen on this machine's address.
	 */
	public MPJWrapper(Ibis ibis, PortType portType, int size, int rank, Uuid appID, String host) {

		this.portType = portType;
		this.rank = rank;
		this.appID = appID;
		receivePorts = new ReceivePort[size];
		sendPorts = new SendPort[size];
		for (int from = 0; from < size; from++) {
			if (from != rank) {
				try {
					receivePorts[from] = portType.createReceivePort(portName(from, rank), null);
					receivePorts[from].enableConnections();
				}
				catch (IOException e) {
					throw new IllegalStateException("Cannot open the receive port from rank " + from, e);
				}
			}
		}
	}


	private String portName(int from, int to) {

		return "mpj_" + appID + "_" + from + "_" + to;
	}


	public ReceivePortIdentifier[] getReceivePortIdentifiers() {

		int n = 0;
		ReceivePortIdentifier[] ids = new ReceivePortIdentifier[receivePorts.length - 1];
		for (int i = 0; i < receivePorts.length; i++) {
			if (receivePorts[i] != null) {
				ids[n++] = receivePorts[i].identifier();
			}
		}
		return ids;
	}


	/**
	 * @param allocations The allocations of the application, in rank order.
	 */
	public void preInit(TaskAllocation[] allocations) throws IOException {

		for (int to = 0; to < allocations.length; to++) {
			if (to != rank) {
				ReceivePortIdentifier id = TaskAllocationWrapper.getReceivePortIdentifier(allocations[to], portName(rank, to));
				if (id == null) {
					throw new IOException("Rank " + to + " has no port for rank " + rank);
				}
				sendPorts[to] = portType.createSendPort(portName(rank, to));
				sendPorts[to].connect(id);
			}
		}
	}


	public MPJ getMPJ() {

		return new MPJ(sendPorts, receivePorts);
	}
}
