/*
 * Stand-in for ibis.ipl.ReadMessage of the Ibis 1.x library (see Ibis): one received frame. Classes
 * are resolved with the reading thread's context class loader.
 */
package ibis.ipl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

public class ReadMessage {

	private final ObjectInputStream in;


	ReadMessage(byte[] frame) throws IOException {

		in = new ObjectInputStream(new ByteArrayInputStream(frame)) {

			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {

				ClassLoader loader = Thread.currentThread().getContextClassLoader();
				try {
					return Class.forName(desc.getName(), false, loader);
				}
				catch (ClassNotFoundException e) {
					return super.resolveClass(desc);
				}
			}
		};
	}


	public Object readObject() throws IOException, ClassNotFoundException {

		return in.readObject();
	}


	public long readLong() throws IOException {

		return in.readLong();
	}


	public String readString() throws IOException {

		return in.readUTF();
	}


	public void finish() throws IOException {

		in.close();
	}
}
