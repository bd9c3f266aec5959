/*
 * Serializable task address that writes itself into a buffer and reports its encoded byte size.
 */
package hu.torvalin.jgrid.comm.core;

import java.io.Serializable;
import java.nio.ByteBuffer;

public interface TaskAddress extends Serializable{

	void toByteBuffer(ByteBuffer buffer);

	int getSize();
}
