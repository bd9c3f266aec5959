package hu.torvalin.jgrid.comm.mpiimpl;

import hu.torvalin.jgrid.comm.core.NotEnoughDataException;
import hu.torvalin.jgrid.comm.core.PrimitiveDataSize;
import hu.torvalin.jgrid.comm.core.TaskAddress;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;

import net.jini.id.Uuid;
import net.jini.id.UuidFactory;

/**
 * Represents the address of an application component.
 * Each application component is addressed as a process with a rank.
 * The optional socket address tells where this process resides.
 */
public final class MPITaskAddress implements TaskAddress, PrimitiveDataSize {

	private SocketAddress executionNode;

	private final Uuid taskId;

	private final int rank;


	/**
	 * Create an MPI address of a process instance.
	 * 
	 * @param executionNode If specified, the socket address of the process.
	 * May be null.
	 * @param taskId The id of the task.
	 * @param rank The rank of the process.
	 */
	public MPITaskAddress(SocketAddress executionNode, Uuid taskId, int rank) {

		this.taskId = taskId;
		this.rank = rank;
		this.executionNode = executionNode;
	}


	/**
	 * Creates an address with a random UUID.
	 * 
	 * @param executionNode The socket address of the process, if available.
	 * @param rank The rank of the process.
	 */
	public MPITaskAddress(SocketAddress executionNode, int rank) {

		this(executionNode, UuidFactory.generate(), rank);
	}


	public MPITaskAddress(String host, int port, Uuid taskId, int rank) {

		this(new InetSocketAddress(host, port), taskId, rank);
	}


	public MPITaskAddress(String host, int port, int rank) {

		this(new InetSocketAddress(host, port), UuidFactory.generate(), rank);
	}


	public MPITaskAddress(ByteBuffer buffer) throws NotEnoughDataException {

		if (buffer.remaining() < getMaxSize()) {
			throw new NotEnoughDataException("Too few data in buffer. Expected: " + getMaxSize() + ", received: " + buffer.remaining());
		}

		long most = buffer.getLong();
		long least = buffer.getLong();
		this.taskId = UuidFactory.create(most, least);
		this.rank = buffer.getInt();
		this.executionNode = null;
	}


	public SocketAddress getExecutionNode() {

		return executionNode;
	}


	public boolean equals(Object other) {

		if (other instanceof MPITaskAddress) {
			MPITaskAddress otherAddress = (MPITaskAddress) other;

			return this.taskId.equals(otherAddress.getTaskId());
		}

		return false;
	}


	public int hashCode() {

		return taskId.hashCode();
	}


	public Uuid getTaskId() {

		return taskId;
	}


	public void setExecutionNode(SocketAddress address) {

		executionNode = address;
	}


	public void setExecutionNode(String host, int port) {

		executionNode = new InetSocketAddress(host, port);
	}


	public int getRank() {

		return rank;
	}


	public void toByteBuffer(ByteBuffer buffer) {

		buffer.putLong(taskId.getMostSignificantBits());
		buffer.putLong(taskId.getLeastSignificantBits());
		buffer.putInt(rank);
	}


	/**
	 * This method always returns the max size. The executionNode
	 * of an address is not serialized.
	 * 
	 * @return The size of this address as a data object.
	 */
	public int getSize() {

		return getMaxSize();
	}


	/**
	 * The two long values of the task id plus the int rank.
	 * 
	 * @return The maximum size in bytes that is needed
	 * to represent an address as a data object.
	 */
	public static int getMaxSize() {

		return 20;
	}


	public String toString() {
		
		return "Rank: " + getRank() + " tid: " + getTaskId();
	}
}
