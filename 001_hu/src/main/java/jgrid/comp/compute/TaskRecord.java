package jgrid.comp.compute;

import java.io.Serializable;

import net.jini.id.Uuid;

/**
 * Where one task of an MPI application runs: its rank, its id and its message channel.
 */
public class TaskRecord implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int rank;

	private final Uuid taskID;

	private final String channelHost;

	private final int channelPort;


	public TaskRecord(int rank, Uuid taskID, String channelHost, int channelPort) {

		this.rank = rank;
		this.taskID = taskID;
		this.channelHost = channelHost;
		this.channelPort = channelPort;
	}


	public int getRank() {

		return rank;
	}


	public Uuid getTaskID() {

		return taskID;
	}


	public String getChannelHost() {

		return channelHost;
	}


	public int getChannelPort() {

		return channelPort;
	}
}
