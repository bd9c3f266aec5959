/*
 * Runs a message round trip through the Messenger as a JUnit test, either within one process or
 * split between a server process and a client process. setUp builds the configuration with the
 * local port and the CTTaskAddressFactory class, then obtains and starts the Messenger. tearDown
 * shuts the Messenger down and clears it through Messenger.cleanUp. The receiving side registers a
 * SimpleListener for task address 2 and blocks on it. The sending side sends five bytes from
 * address 1 to address 2 at hostName:port. main picks the server or client half from the command
 * line and runs it with a plain TestResult.
 */
package hu.torvalin.jgrid.comm.core;

import hu.torvalin.jgrid.comm.core.test.CTTaskAddress;
import hu.torvalin.jgrid.comm.core.test.CTTaskAddressFactory;
import hu.torvalin.jgrid.comm.core.test.MyFormatter;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import junit.framework.TestCase;
import junit.framework.TestResult;
import junit.framework.TestSuite;

/**
 * Tests sending a message through the Messenger. Accepted command line
 * options: -client, -port and -hostname. The default port is 4242.
 * <P>
 * Technically this is a JUnit test case.
 */
public class CoreTester extends TestCase {
	private static final int DELAY_PERIOD = 10;
	private Messenger msngr;
	private final int port;
	private final Logger log = Logger.getLogger(getClass().getName());
	private final boolean isServer;
	private final String hostName;

	static {
		// Getting the LogManager first makes sure the root logger's configured handlers exist
		// before their formatters are replaced.
		LogManager.getLogManager();
		Logger rootLogger = Logger.getLogger("");
		Handler[] handlers = rootLogger.getHandlers();
		if (handlers != null) {
			for (int i = 0; i < handlers.length; ++i) {
				handlers[i].setFormatter(new MyFormatter());
			}
		}
	}

	public CoreTester(String testCaseName, int port) throws IOException,
			ClassNotFoundException, InstantiationException,
			IllegalAccessException {
		super(testCaseName);
		this.port = port;
		this.isServer = true;
		this.hostName = null;
	}

	public CoreTester(String testCaseName, String hostName, int port)
			throws IOException, ClassNotFoundException, InstantiationException,
			IllegalAccessException {
		super(testCaseName);
		this.port = port;
		this.isServer = false;
		this.hostName = hostName;
	}

	/**
	 * Used by suite(). It builds a client aimed at localhost on 4242, which is also the port its
	 * own Messenger listens on, so testSimple sends to itself.
	 */
	public CoreTester(String testCaseName) throws IOException,
			ClassNotFoundException, InstantiationException,
			IllegalAccessException {
		super(testCaseName);
		this.port = 4242;
		this.isServer = false;
		this.hostName = "localhost";
		this.log.info("Testcase:" + testCaseName + " created.");
	}

	public void setUp() {
		this.log.fine("Setting up testcase...");
		// System properties act as defaults behind the two entries set here.
		Properties config = new Properties(System.getProperties());
		config.put(MessageDispatcher.class.getName() + ".localPort", Integer
				.toString(this.port));
		config.put(MessageDispatcher.class.getName() + ".addressFactoryClass",
				CTTaskAddressFactory.class.getName());
		try {
			this.msngr = Messenger.getInstance(config);
			this.msngr.start();
		} catch (IOException e) {
			e.printStackTrace(System.err);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	public void tearDown() {
		this.log.fine("Tearing down testcase...");
		this.msngr.shutdown();
		this.msngr = null;
		Messenger.cleanUp();
	}

	public void testSimple() {
		// The listener is registered before sending, so a message arriving over the loopback
		// connection already finds a receiver for address 2.
		SimpleListener res = registerListener();
		sendMessage();
		awaitMessage(res);
	}

	/**
	 * The server half of testSimple: waits for the message of a client.
	 */
	public void testServer() {
		awaitMessage(registerListener());
	}

	/**
	 * The client half of testSimple: sends the message to the server at hostName:port.
	 */
	public void testClient() {
		sendMessage();
		// Keeps the client running for DELAY_PERIOD seconds before tearDown shuts the Messenger
		// down.
		delayTermination(DELAY_PERIOD);
	}

	private SimpleListener registerListener() {
		CTTaskAddress sender = new CTTaskAddress(1);
		CTTaskAddress receiver = new CTTaskAddress(2);
		SimpleListener res = new SimpleListener(sender, receiver);
		this.log.info("Registering listener");
		this.msngr.getDispatcher().registerListener(receiver, res);
		return res;
	}

	private void sendMessage() {
		CTTaskAddress sender = new CTTaskAddress(1);
		CTTaskAddress receiver = new CTTaskAddress(2);
		ByteBuffer msg = ByteBuffer.wrap(new byte[] { 1, 2, 3, 4, 5 });
		try {
			this.log.info("Sending message");
			this.msngr.getSender().bsend(
					new InetSocketAddress(this.hostName, this.port), sender,
					receiver, msg);
			this.log.info("Message sent");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private void awaitMessage(SimpleListener res) {
		this.log.info("Waiting for the message.");
		// await() may return null. That case is only logged, and no result line is printed.
		ReceiveStatus stat = res.await();
		this.log.info("Received something:" + stat);
		if (stat != null) {
			System.out.println("Result: " + stat.getStatus());
			if (stat.getStatus() == ReceiveStatus.DATA_RECEIVED) {
			}
		}

		delayTermination(DELAY_PERIOD);
	}

	private void delayTermination(int time) {
		System.out.print("Testcase will terminate in " + time + " seconds ");
		// Sleeps one second per step and prints a dot each time. An interrupt only shortens that
		// step.
		for (int i = 0; i < time; i++) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException ieex) {
			}
			System.out.print('.');
		}
		System.out.println();
	}

	public static void main(String[] args) throws IOException,
			ClassNotFoundException, InstantiationException,
			IllegalAccessException {
		CoreTester tc = parseArgs(args);
		TestResult tr = new TestResult();
		tc.run(tr);
		System.out.println(tr.toString());
	}

	public static TestSuite suite() {
		TestSuite ts = new TestSuite();
		try {
			ts.addTest(new CoreTester("testSimple"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ts;
	}

	private static CoreTester parseArgs(String[] args) throws IOException,
			ClassNotFoundException, InstantiationException,
			IllegalAccessException {
		CoreTester tc = null;
		boolean server = true;
		int port = 4242;
		String host = null;
		// Unrecognised arguments are skipped silently. For example, '-client -hostname h -port
		// 5000' gives a testClient case for h:5000, while no arguments give testServer on 4242.
		for (int i = 0; i < args.length; ++i) {
			if (args[i].equals("-client")) {
				server = false;
				continue; // ...next parameter
			}
			if (args[i].equals("-port")) {
				++i;
				// The index is moved to the value first, so an option given as the last argument
				// has no value and is rejected.
				if (i == args.length) {
					throw new IllegalArgumentException("Missing port number");
				}
				port = Integer.parseInt(args[i]);
				continue; // ...next parameter
			}
			if (args[i].equals("-hostname")) {
				++i;
				if (i == args.length) {
					throw new IllegalArgumentException("Missing hostname");
				}
				host = args[i];
				continue; // ...next parameter
			}
		}

		if (server) {
			tc = new CoreTester("testServer", port);
		} else {
			tc = new CoreTester("testClient", host, port);
		}

		return tc;
	}

}
