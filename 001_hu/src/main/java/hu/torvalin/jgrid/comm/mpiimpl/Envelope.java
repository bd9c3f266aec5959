package hu.torvalin.jgrid.comm.mpiimpl;

import hu.torvalin.jgrid.comm.core.PrimitiveDataSize;
import hu.torvalin.jgrid.comm.core.ReceiveStatus;

import java.nio.ByteBuffer;

/**
 * This is some sort of a DTO to ease up message handling.
 * In the case of user data message it can give out bits and pieces
 * of the message under certain rules.
 */
class Envelope implements PrimitiveDataSize {


	/**
	 * Undefined message type.
	 */
	public final static int UNDEFINED = 0;

	/**
	 * Normal user data message.
	 */
	public final static int USER_DATA = 1;

	/**
	 * This is to encode that no tag was specified.
	 */
	public final static int INVALID = Integer.MIN_VALUE;

	private final boolean isIncoming;

	/**
	 * Internal message type distinction (if needed).
	 */
	private final int messageType;

	/**
	 * By convention the id of the sender.
	 */
	private final int senderRank;

	private final int tag;

	/**
	 * Declared length left to download.
	 */
	private int length;

	/**
	 * Header + body buffer.
	 */
	private final ByteBuffer data;

	/**
	 * Header sizes (headers are depending on message type).
	 * For user data: type + tag.
	 */
	private final static int HEADER_SIZE[] = new int[] {0, 8};


	/**
	 * Constructs an incoming message.
	 * 
	 * @param stat
	 */
	public Envelope(ReceiveStatus stat) {

		int headerLength = 0;
		MPITaskAddress sender = (MPITaskAddress) stat.getHeader().getSender();

		isIncoming = true;
		senderRank = sender.getRank();
		data = stat.getBuffer();
		messageType = data.getInt();
		headerLength += SIZE_OF_INT;
		if (USER_DATA == messageType) {
			tag = data.getInt();
			headerLength += SIZE_OF_INT;
		}
		else {
			tag = INVALID;
		}
		length = stat.getHeader().getLength() - headerLength;
	}


	/**
	 * Constructs a complete outgoing envelope.
	 * 
	 * @param messageType
	 * @param tag
	 * @param userdata
	 * @param offset
	 * @param count
	 */
	public Envelope(int messageType, int tag, byte[] userdata, int offset, int count) {

		isIncoming = false;
		this.messageType = messageType;
		this.tag = tag;

		senderRank = INVALID;
		data = ByteBuffer.allocate(count + getHeaderSize(messageType));

		data.putInt(messageType);
		data.putInt(tag);
		data.put(userdata, offset, count);
		data.flip();
		length = count;
	}


	/**
	 * Get the size of header of a specific message type.
	 * 
	 * @param messageType
	 * @return
	 */
	private static int getHeaderSize(int messageType) {

		return HEADER_SIZE[messageType];
	}


	/**
	 * Get as much message as allowed by the buffer.
	 * Set offset to the index to write the first byte.
	 * Set count to maximum number of bytes to read.
	 * 
	 * @param buffer The buffer to copy data to.
	 * @param offset Start offset of the buffer.
	 * @param count Size of the receiving buffer.
	 * @return The number of bytes in the buffer.
	 */
	public int getMessage(byte[] buffer, int offset, int count) {

		assertType(USER_DATA, true);
		if ((offset + count) > buffer.length) {
			throw new IllegalArgumentException("Invalid buffer length specified.");
		}
		int size = (count > length) ? length : count;
		if (0 == size) {
			return 0; // quick return for zero sized buffers
		}
		data.get(buffer, offset, size);
		length -= size;

		return size;
	}


	/**
	 * Get as much message as allowed by the buffer.
	 * 
	 * @param buffer The receiving buffer.
	 * @return The number of bytes in the buffer.
	 */
	public int getMessage(byte[] buffer) {

		return getMessage(buffer, 0, buffer.length);
	}


	private void assertType(int messageType, boolean isIncoming) {

		if ((this.messageType != messageType) || (this.isIncoming != isIncoming)) {
			throw new IllegalStateException("Envelope in invalid state.");
		}
	}


	/**
	 * Get the underlying buffer as is.
	 * 
	 * @return The underlying data.
	 */
	public ByteBuffer asByteBuffer() {

		return data;
	}


	/**
	 * @return The length of the enclosed data only.
	 */
	public int getLength() {

		return length;
	}


	/**
	 * @return Internal message type.
	 */
	public int getMessageType() {

		return messageType;
	}


	/**
	 * @return The id of the sender.
	 */
	public int getSenderRank() {

		return senderRank;
	}


	/**
	 * @return The message tag.
	 */
	public int getTag() {

		return tag;
	}
}
