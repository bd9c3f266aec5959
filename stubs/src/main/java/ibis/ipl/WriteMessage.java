/*
 * Stand-in for ibis.ipl.WriteMessage of the Ibis 1.x library (see Ibis): a message is written into
 * a buffer and sent as one frame by finish().
 */
package ibis.ipl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

public class WriteMessage {

	private final SendPort port;

	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	private final ObjectOutputStream out;


	WriteMessage(SendPort port) throws IOException {

		this.port = port;
		out = new ObjectOutputStream(buffer);
	}


	public void writeObject(Object object) throws IOException {

		out.writeObject(object);
	}


	public void writeLong(long value) throws IOException {

		out.writeLong(value);
	}


	public void writeString(String value) throws IOException {

		out.writeUTF(value);
	}


	public void finish() throws IOException {

		out.flush();
		port.send(buffer.toByteArray());
	}
}
