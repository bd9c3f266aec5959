/*
 * Immutable result of one receive, holding one of four status codes plus either the error or the
 * received header and buffer.
 */
package hu.torvalin.jgrid.comm.core;

import java.nio.ByteBuffer;

public class ReceiveStatus {

	/**
	 * Counter that numbers the constants below in declaration order: OK 0, DATA_RECEIVED 1,
	 * SYSTEM_CLOSED 2, ERROR 3. STATUS_TEXT must keep the same order.
	 */
	private static int LASTSTATUS = 0;

	public static final int OK = LASTSTATUS++;

	public static final int DATA_RECEIVED = LASTSTATUS++;

	public static final int SYSTEM_CLOSED = LASTSTATUS++;

	public static final int ERROR = LASTSTATUS++;

	private final static String[] STATUS_TEXT = {
		"OK",
		"DATA_RECEIVED",
		"SYSTEM_CLOSED",
		"ERROR"
	};

	private final Exception error;

	private final int status;

	private final ByteBuffer buffer;

	private final Header header;

	public ReceiveStatus(Exception error) {
		status = ERROR;
		this.error = error;
		buffer = null;
		header = null;
	}

	public ReceiveStatus(Header header, ByteBuffer buffer) {
		status = DATA_RECEIVED;
		this.buffer = buffer;
		this.header = header;
		error = null;
	}

	/**
	 * Callers pass one of the four constants, because toString looks up STATUS_TEXT by this value.
	 */
	public ReceiveStatus(int status) {
		this.status = status;
		buffer = null;
		error = null;
		header = null;
	}

	public ByteBuffer getBuffer() {
		return buffer;
	}

	public Exception getError() {
		return error;
	}

	public String toString() {
		StringBuffer buf = new StringBuffer(STATUS_TEXT[status]);
		if(ERROR == status) {
			buf.append(": " + error);
		} else if (DATA_RECEIVED == status) {
			buf.append(": " + this.buffer);
		}
		return buf.toString();
	}

	public Header getHeader() {
		return header;
	}

	public int getStatus() {
		return status;
	}
}
