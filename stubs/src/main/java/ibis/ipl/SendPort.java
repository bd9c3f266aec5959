/*
 * Stand-in for ibis.ipl.SendPort of the Ibis 1.x library (see Ibis): a socket to one receive port.
 */
package ibis.ipl;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public class SendPort {

	private Socket socket;

	private DataOutputStream out;


	public void connect(ReceivePortIdentifier receiver) throws IOException {

		socket = new Socket(receiver.host, receiver.port);
		out = new DataOutputStream(socket.getOutputStream());
	}


	public WriteMessage newMessage() throws IOException {

		if (out == null) {
			throw new IOException("Send port is not connected");
		}
		return new WriteMessage(this);
	}


	synchronized void send(byte[] frame) throws IOException {

		out.writeInt(frame.length);
		out.write(frame);
		out.flush();
	}


	public void close() throws IOException {

		if (socket != null) {
			socket.close();
		}
	}
}
