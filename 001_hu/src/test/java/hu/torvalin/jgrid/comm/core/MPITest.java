/*
 * Runs three MPIImpl ranks in one JVM over a single Messenger on a free loopback port and checks
 * how bytes move between them through COMM_WORLD. Each rank gets the same address list and its own
 * index. The MessengerTest helpers pick the port and wait for the Messenger's acceptor before any
 * rank is built. Every test starts with fresh ranks, made and initialised in start, and ends with
 * the Messenger stopped, so no message outlives its test.
 */
package hu.torvalin.jgrid.comm.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hu.torvalin.jgrid.comm.core.test.Context;
import hu.torvalin.jgrid.comm.core.test.CountNotifier;
import hu.torvalin.jgrid.comm.core.test.HelloWorld;
import hu.torvalin.jgrid.comm.core.test.Task;
import hu.torvalin.jgrid.comm.mpiimpl.MPIImpl;
import hu.torvalin.jgrid.comm.mpiimpl.MPITaskAddress;
import hu.torvalin.jgrid.comm.mpiimpl.MPITaskAddressFactory;

import java.util.Arrays;

import jgrid.comp.compute.comm.mpi.MPI;
import jgrid.comp.compute.comm.mpi.Request;
import jgrid.comp.compute.comm.mpi.Status;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * MPIImpl ranks in one JVM over the Messenger, as MPICommTester joins them.
 */
@Timeout(20)
class MPITest {

	Messenger messenger;

	/**
	 * ranks[i] is the rank whose index is i, which is also its position in the address array that
	 * all ranks share.
	 */
	MPI[] ranks;


	@BeforeEach
	void start() throws Exception {
		int port = MessengerTest.freePort();
		messenger = MessengerTest.startMessenger(port, MPITaskAddressFactory.class.getName());
		// The three addresses differ only by index, so every rank is reached through the same
		// host, port and Messenger.
		MPITaskAddress[] addresses = new MPITaskAddress[3];
		for (int i = 0; i < addresses.length; i++) {
			addresses[i] = new MPITaskAddress("127.0.0.1", port, i);
		}
		ranks = new MPI[addresses.length];
		for (int i = 0; i < ranks.length; i++) {
			ranks[i] = new MPIImpl(messenger, addresses, i);
			ranks[i].Init(null);
		}
	}


	@AfterEach
	void stop() {
		MessengerTest.stopMessenger(messenger);
	}


	/**
	 * Sends all the varargs bytes with the sender's own BYTE datatype; for example, send(0, 1, 5,
	 * 1, 2, 3) posts three bytes from rank 0 to rank 1 with tag 5.
	 */
	void send(int from, int to, int tag, byte... bytes) throws Exception {
		ranks[from].COMM_WORLD.Send(bytes, 0, bytes.length, ranks[from].BYTE, to, tag);
	}


	@Test
	void twoRanksExchangeBytes() throws Exception {
		assertEquals(3, ranks[1].COMM_WORLD.Size());
		assertEquals(1, ranks[1].COMM_WORLD.Rank());
		send(0, 1, 5, (byte) 1, (byte) 2, (byte) 3);

		byte[] buf = new byte[8];
		// The receive starts at offset 2 with room for 6, so the three bytes land in buf[2..4],
		// and Get_count reports the 3 bytes received rather than the 6 asked for.
		Status status = ranks[1].COMM_WORLD.Recv(buf, 2, 6, ranks[1].BYTE, 0, 5);
		assertEquals(3, status.Get_count(ranks[1].BYTE));
		assertEquals(0, status.source);
		assertEquals(5, status.tag);
		assertArrayEquals(new byte[] {0, 0, 1, 2, 3, 0, 0, 0}, buf);
	}


	@Test
	void wildcardReceiveTakesAnySourceAndTag() throws Exception {
		send(2, 0, 9, (byte) 42);

		byte[] buf = new byte[1];
		// A source and tag of -1 match anything, so rank 2's message with tag 9 is taken.
		Status status = ranks[0].COMM_WORLD.Recv(buf, 0, 1, ranks[0].BYTE, -1, -1);
		assertEquals(2, status.source);
		assertEquals(9, status.tag);
		assertEquals(42, buf[0]);
	}


	@Test
	void receiveMatchesTagAndSourceWhateverTheOrderOfArrival() throws Exception {
		// Nothing ever sends from rank 2, so this receive must still be pending at the end.
		Request fromRank2 = ranks[0].COMM_WORLD.Irecv(new byte[1], 0, 1, ranks[0].BYTE, 2, 0);
		send(1, 0, 0, (byte) 10);
		send(1, 0, 1, (byte) 11);

		byte[] buf = new byte[1];
		// Asking for tag 1 first takes 11, the second message, although tag 0 arrived earlier;
		// matching goes by tag, not by order of arrival.
		ranks[0].COMM_WORLD.Recv(buf, 0, 1, ranks[0].BYTE, 1, 1);
		assertEquals(11, buf[0]);
		ranks[0].COMM_WORLD.Recv(buf, 0, 1, ranks[0].BYTE, 1, 0);
		assertEquals(10, buf[0]);
		assertNull(fromRank2.Test());
	}


	@Test
	void waitanyGivesTheIndexOfTheCompletedRequest() throws Exception {
		byte[][] bufs = new byte[2][1];
		Request[] requests = new Request[2];
		for (int i = 0; i < requests.length; i++) {
			// requests[0] waits for rank 1 and requests[1] for rank 2; only rank 2 sends, so
			// Waitany must give index 1.
			requests[i] = ranks[0].COMM_WORLD.Irecv(bufs[i], 0, 1, ranks[0].BYTE, i + 1, 0);
		}
		send(2, 0, 0, (byte) 7);

		Status status = Request.Waitany(requests);
		assertEquals(1, status.index);
		assertEquals(2, status.source);
		assertEquals(7, bufs[1][0]);
	}


	@Test
	void finalizeCancelsThePendingReceives() throws Exception {
		Request request = ranks[1].COMM_WORLD.Irecv(new byte[4], 0, 4, ranks[1].BYTE, 0, 0);
		// Finalize runs while the receive is still pending; Wait then returns a cancelled status
		// with a count of 0 instead of blocking.
		ranks[1].Finalize();

		Status status = request.Wait();
		assertTrue(status.Test_cancelled());
		assertEquals(0, status.Get_count(ranks[1].BYTE));
		assertEquals(false, ranks[1].Initialized());
	}


	@Test
	void helloWorldReachesEveryRank() throws Exception {
		CountNotifier done = new CountNotifier(ranks.length);
		HelloWorld[] tasks = new HelloWorld[ranks.length];
		// Each HelloWorld runs on its own thread with a Context around its rank, so the ranks can
		// wait on one another at the same time.
		for (int i = 0; i < ranks.length; i++) {
			tasks[i] = new HelloWorld("rank" + i, done);
			tasks[i].setExecutionContext(new Context(ranks[i]));
			new Thread(tasks[i]).start();
		}
		// Returns once each of the three tasks has counted down; then every task must have ended
		// with Task.OK.
		done.await();
		for (HelloWorld task : tasks) {
			assertEquals(Task.OK, task.getStatus());
		}
	}


	@Test
	void onlyByteBuffersAreSent() {
		int[] ints = new int[2];
		// An int buffer fails with IllegalArgumentException, and a byte buffer paired with another
		// rank's BYTE fails with UnsupportedOperationException.
		assertThrows(IllegalArgumentException.class,
				() -> ranks[0].COMM_WORLD.Send(ints, 0, 2, ranks[0].BYTE, 1, 0));
		assertThrows(UnsupportedOperationException.class,
				() -> ranks[0].COMM_WORLD.Send(new byte[1], 0, 1, ranks[1].BYTE, 1, 0));
	}
}
