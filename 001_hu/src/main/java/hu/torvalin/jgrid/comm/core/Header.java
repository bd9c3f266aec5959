package hu.torvalin.jgrid.comm.core;

import java.nio.ByteBuffer;

/**
 * Message header holding the sender, the recipient and the data length.
 */
public class Header implements PrimitiveDataSize {
	private TaskAddress sender;
	private TaskAddress recipient;
	private int length;

	/**
	 * Default constructor.
	 */
	public Header() {
	}

	/**
	 * Creates a new instance of <code>Header</code> between the specified
	 * sender and recipient.
	 * 
	 * @param recipient
	 *            the data's recipient
	 */
	Header(TaskAddress sender, TaskAddress recipient, int length) {
		this.recipient = recipient;
		this.sender = sender;
		this.length = length;
	}

	/**
	 * Creates a new instance of <code>Header</code> from the given
	 * <code>ByteBuffer</code> using the given <code>TaskAddressFactory</code> to
	 * read the sender and recipient addresses.
	 * 
	 * @param header
	 *            the source of the data
	 * @param factory
	 *            used to extract the sender and recipient addresses from the
	 *            buffer
	 * @throws NotEnoughDataException
	 *             if the given buffer does not contain enough data to
	 *             initialize a new instance
	 */
	Header(ByteBuffer header, TaskAddressFactory factory)
			throws NotEnoughDataException {
		// The read order must match toByteBuffer(): sender, recipient, then a 4-byte big-endian
		// length. Each address throws NotEnoughDataException itself when its bytes are not all
		// there, so a header shorter than the largest possible one is parsed as soon as it is in.
		this.sender = factory.fromByteBuffer(header);
		this.recipient = factory.fromByteBuffer(header);
		if (header.remaining() < SIZE_OF_INT) {
			throw new NotEnoughDataException("Too few data in buffer. Expected: "
					+ SIZE_OF_INT
					+ ", received: "
					+ header.remaining());
		}
		this.length = header.getInt();
	}

	ByteBuffer toByteBuffer() {
		final ByteBuffer bb = ByteBuffer.allocateDirect(this.getMaxLength());
		return toByteBuffer(bb);

	}

	ByteBuffer toByteBuffer(ByteBuffer bb) {
		sender.toByteBuffer(bb);
		recipient.toByteBuffer(bb);
		bb.putInt(length);
		// Writes start at the current position and the buffer is then flipped, so it should be
		// empty on entry. The result reads from 0 to the end of the header.
		bb.flip();
		return bb;
	}

	/**
	 * @param factory
	 * @return The maximum length this header may have when represented as a
	 *         ByteBuffer.
	 */
	public static int getMaxLength(TaskAddressFactory factory) {
		// Two addresses plus the int length. A maximum address length of 16 gives 2 * 16 + 4 = 36.
		return 2 * factory.getMaxLength() + SIZE_OF_INT;
	}

	public int getMaxLength() {
		// The exact encoded size for these addresses, for example 8 + 8 + 4 = 20.
		return sender.getSize() + recipient.getSize() + SIZE_OF_INT;
	}

	/**
	 * @return the recipient of the message
	 */
	public TaskAddress getRecipient() {
		return this.recipient;
	}

	/**
	 * @return the sender of the message
	 */
	public TaskAddress getSender() {
		return this.sender;
	}

	void setRecipient(TaskAddress a) {
		recipient = a;
	}

	void setSender(TaskAddress a) {
		sender = a;
	}

	public int getLength() {
		return length;
	}

	void setLength(int l) {
		length = l;
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	public String toString() {
		final StringBuffer sb = new StringBuffer("<");
		sb.append(super.toString());
		sb.append(":[ ");
		sb.append(sender.toString());
		sb.append(" --> ");
		sb.append(recipient.toString());
		sb.append("] Length:");
		sb.append(length);
		sb.append(">");
		return sb.toString();
	}
}
