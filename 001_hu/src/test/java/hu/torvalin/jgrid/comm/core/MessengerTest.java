/*
 * Drives the Messenger transport on loopback: messages sent through its sender, or written as raw
 * frames on a socket, must reach the listener registered for the receiving address. A frame is the
 * sender address, the receiver address, a four-byte body length and the body. frame builds one for
 * CTTaskAddress endpoints, which take four bytes each. Each test gets a fresh Messenger on a free
 * port and stops it afterwards. MPITest reuses freePort, startMessenger and stopMessenger.
 */
package hu.torvalin.jgrid.comm.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import hu.torvalin.jgrid.comm.core.test.CTTaskAddress;
import hu.torvalin.jgrid.comm.core.test.CTTaskAddressFactory;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The Messenger transport as CoreTester drives it: a loopback send to a registered listener.
 */
@Timeout(20)
class MessengerTest {

	/**
	 * Listeners register under RECEIVER; the tests use address 3 for a recipient that has no
	 * listener.
	 */
	static final CTTaskAddress SENDER = new CTTaskAddress(1);

	static final CTTaskAddress RECEIVER = new CTTaskAddress(2);

	Messenger messenger;

	int port;


	/**
	 * Binding port 0 makes the system pick a free port; the socket is closed so that the Messenger
	 * can bind that port.
	 */
	static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}


	static Messenger startMessenger(int port, String addressFactory) throws Exception {
		Properties config = new Properties();
		config.put(MessageDispatcher.class.getName() + ".localPort", Integer.toString(port));
		config.put(MessageDispatcher.class.getName() + ".addressFactoryClass", addressFactory);
		config.put(MessageDispatcher.class.getName() + ".localConnection.1", "127.0.0.1");
		config.put(MessageSender.class.getName() + ".maxRetry", "2");
		Messenger messenger = Messenger.getInstance(config);
		messenger.start();
		// the acceptor opens its socket on its own thread
		while (true) {
			// A successful connect shows the acceptor is listening; until then the connect fails
			// and the loop tries again every 20 ms.
			try (Socket probe = new Socket("127.0.0.1", port)) {
				return messenger;
			}
			catch (IOException notYet) {
				Thread.sleep(20);
			}
		}
	}


	/**
	 * Calls shutdown and then Messenger.cleanUp; tests that restart or stop the Messenger
	 * themselves use it too.
	 */
	static void stopMessenger(Messenger messenger) {
		messenger.shutdown();
		Messenger.cleanUp();
	}


	@BeforeEach
	void start() throws Exception {
		port = freePort();
		messenger = startMessenger(port, CTTaskAddressFactory.class.getName());
	}


	@AfterEach
	void stop() {
		// The shutdown test stops the Messenger itself and sets it to null, so teardown does not
		// stop it a second time.
		if (messenger != null) {
			stopMessenger(messenger);
		}
	}


	/**
	 * The listener is registered under RECEIVER before anything is sent; its await blocks until a
	 * status arrives.
	 */
	SimpleListener listen() {
		SimpleListener listener = new SimpleListener(SENDER, RECEIVER);
		messenger.getDispatcher().registerListener(RECEIVER, listener);
		return listener;
	}


	/**
	 * Reads only the header's length from the buffer; for example, a 5-byte body gives a 5-byte
	 * array.
	 */
	static byte[] body(ReceiveStatus stat) {
		byte[] bytes = new byte[stat.getHeader().getLength()];
		stat.getBuffer().get(bytes);
		return bytes;
	}


	@Test
	void loopbackSendReachesTheListener() throws Exception {
		SimpleListener listener = listen();
		messenger.getSender().bsend(new InetSocketAddress("127.0.0.1", port), SENDER, RECEIVER,
				ByteBuffer.wrap(new byte[] {1, 2, 3, 4, 5}));

		ReceiveStatus stat = listener.await();
		assertEquals(ReceiveStatus.DATA_RECEIVED, stat.getStatus());
		assertEquals(SENDER, stat.getHeader().getSender());
		assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, body(stat));
	}


	static byte[] frame(CTTaskAddress to, byte... body) {
		// A header of 12 bytes: 4 for SENDER, 4 for the recipient and 4 for the body length. A
		// one-byte body therefore makes a 13-byte frame.
		ByteBuffer wire = ByteBuffer.allocate(12 + body.length);
		SENDER.toByteBuffer(wire);
		to.toByteBuffer(wire);
		wire.putInt(body.length).put(body);
		return wire.array();
	}


	@Test
	void aMessageForAnUnknownRecipientIsDroppedEvenInPiecesAndTheLinkGoesOn() throws Exception {
		SimpleListener listener = listen();
		// The 14-byte frame for address 3 is split after its 12-byte header, and the pause lets
		// its header be read alone. Its 2 body bytes then come together with a frame for RECEIVER
		// on the same socket, and that frame must still arrive.
		byte[] unknown = frame(new CTTaskAddress(3), (byte) 9, (byte) 9);
		try (Socket socket = new Socket("127.0.0.1", port)) {
			OutputStream out = socket.getOutputStream();
			out.write(unknown, 0, 12);
			out.flush();
			Thread.sleep(200);
			out.write(unknown, 12, 2);
			out.write(frame(RECEIVER, (byte) 7));
			out.flush();
			assertArrayEquals(new byte[] {7}, body(listener.await()));
		}
	}


	@Test
	void headerAndBodyArrivingInPiecesMakeOneMessage() throws Exception {
		SimpleListener listener = listen();
		// The 15-byte frame goes out in pieces 0–4, 5–9 and 10–14, so the header is split twice
		// and the last piece carries the end of the header and the whole body. The loop only works
		// because the length is a multiple of 5.
		byte[] wire = frame(RECEIVER, (byte) 4, (byte) 5, (byte) 6);
		try (Socket socket = new Socket("127.0.0.1", port)) {
			OutputStream out = socket.getOutputStream();
			for (int i = 0; i < wire.length; i += 5) {
				out.write(wire, i, 5);
				out.flush();
				Thread.sleep(100);
			}
			assertArrayEquals(new byte[] {4, 5, 6}, body(listener.await()));
		}
	}


	/** Addresses of up to 8 bytes, as a factory of longer addresses reads them. */
	static class WideAddresses extends CTTaskAddressFactory {
		/**
		 * With addresses of up to 8 bytes allowed, the 15-byte frame sent below is shorter than a
		 * header of two such addresses, yet it must arrive as one message.
		 */
		public int getMaxLength() {
			return 8;
		}
	}


	@Test
	void aMessageShorterThanTheLongestHeaderArrivesWhole() throws Exception {
		// Replaces the Messenger from start with one that uses WideAddresses; teardown then stops
		// this one.
		stopMessenger(messenger);
		port = freePort();
		messenger = startMessenger(port, WideAddresses.class.getName());
		SimpleListener listener = listen();
		try (Socket socket = new Socket("127.0.0.1", port)) {
			socket.getOutputStream().write(frame(RECEIVER, (byte) 4, (byte) 5, (byte) 6));
			assertArrayEquals(new byte[] {4, 5, 6}, body(listener.await()));
		}
	}


	@Test
	void aLargerBufferTakesOnlyItsOwnMessage() throws Exception {
		SimpleListener listener = listen();
		// 27 bytes in one write: a 14-byte frame for RECEIVER with 2 body bytes, then a 13-byte
		// frame for address 3. Only the first may reach the listener.
		ByteBuffer wire = ByteBuffer.allocate(27);
		wire.put(frame(RECEIVER, (byte) 1, (byte) 2)).put(frame(new CTTaskAddress(3), (byte) 3));
		try (Socket socket = new Socket("127.0.0.1", port)) {
			socket.getOutputStream().write(wire.array());
			assertArrayEquals(new byte[] {1, 2}, body(listener.await()));
		}
	}


	@Test
	void anOutboundLinkClosesItsFirstChannelAndSendsLongerHeaders() throws Exception {
		// This sender address is written as the 8-byte long 7, against the 4 bytes of a
		// CTTaskAddress, so the headers on this link differ in length.
		TaskAddress wide = new TaskAddress() {
			public void toByteBuffer(ByteBuffer buffer) {
				buffer.putLong(7);
			}

			public int getSize() {
				return 8;
			}
		};
		try (ServerSocket server = new ServerSocket(0)) {
			OutboundLink link = new OutboundLink(server.getLocalSocketAddress());
			// The channel handed out before reConnect must be closed by reConnect.
			SocketChannel unused = link.getChannel();
			link.reConnect();
			assertFalse(unused.isOpen());

			// A wide, a normal and a wide sender in turn give frames of 17 (8+4+4+1), 13 and 17
			// bytes, 47 in all. Each holds RECEIVER as the int 2 and a length of 1.
			link.send(wide, RECEIVER, ByteBuffer.wrap(new byte[] {1}));
			link.send(SENDER, RECEIVER, ByteBuffer.wrap(new byte[] {2}));
			link.send(wide, RECEIVER, ByteBuffer.wrap(new byte[] {3}));
			byte[] received = new byte[17 + 13 + 17];
			// The connection waits in the server's backlog until this accept, and readFully takes
			// exactly the 47 expected bytes.
			try (Socket socket = server.accept()) {
				new DataInputStream(socket.getInputStream()).readFully(received);
			}
			link.close();
			assertArrayEquals(ByteBuffer.allocate(received.length).putLong(7).putInt(2).putInt(1).put((byte) 1)
					.put(frame(RECEIVER, (byte) 2)).putLong(7).putInt(2).putInt(1).put((byte) 3).array(), received);
		}
	}


	@Test
	void sendWithNobodyListeningFailsAfterItsRetries() throws Exception {
		// Nothing listens on a port just freed by freePort, so bsend must throw IOException after
		// its retries.
		InetSocketAddress nobody = new InetSocketAddress("127.0.0.1", freePort());
		assertThrows(IOException.class, () -> messenger.getSender().bsend(nobody, SENDER, RECEIVER,
				ByteBuffer.wrap(new byte[] {1})));
	}


	@Test
	void shutdownTellsTheListenersThatTheSystemClosedAndFreesThePort() throws Exception {
		SimpleListener listener = listen();
		// The Messenger is stopped here rather than in teardown, and the registered listener must
		// then get SYSTEM_CLOSED.
		stopMessenger(messenger);
		messenger = null;

		assertEquals(ReceiveStatus.SYSTEM_CLOSED, listener.await().getStatus());
		// the acceptor closes its server sockets on its own thread
		while (true) {
			try (ServerSocket again = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"))) {
				return;
			}
			catch (IOException notYet) {
				Thread.sleep(20);
			}
		}
	}
}
