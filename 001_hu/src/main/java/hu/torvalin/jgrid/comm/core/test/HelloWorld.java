/*
 * Test task in which rank 0 sends one greeting, encoded at two bytes per char, to each other rank,
 * and every other rank receives, decodes and prints it.
 */
package hu.torvalin.jgrid.comm.core.test;

import java.io.IOException;

import jgrid.comp.compute.comm.mpi.MPIException;
import jgrid.comp.compute.comm.mpi.Status;

public class HelloWorld extends AbstractTask {

	public HelloWorld(String name, Notifier notifier) {
		super(name, notifier);
	}

	public HelloWorld(String name) {
		super(name);
	}


	protected void body() throws MPIException, IOException {
		mpi.Init(null);

		int rank = mpi.COMM_WORLD.Rank();
		System.out.println("HelloWorld: Hello, I'm " + rank);

		// Rank 0 sends to every other rank, tag 0; every other rank expects one message from rank 0.
		if(rank == 0){
			// Each char becomes two bytes, so the 12-char greeting is 24 bytes.
			byte[] bbuf = Util.encode("Hello world!");
			System.out.println("HelloWorld(" + rank + "): sending message");
			for (int dest = 1; dest < mpi.COMM_WORLD.Size(); dest++)
				mpi.COMM_WORLD.Send(bbuf, 0, bbuf.length, mpi.BYTE, dest, 0);
			System.out.println("HelloWorld(" + rank + "): done");
		} else {
			// The 1024-byte buffer holds up to 512 chars. Get_count gives the bytes actually
			// received, and decode halves that count into chars.
			byte[] res = new byte[1024];
			System.out.println("HelloWorld(" + rank + "): waiting for message");
			Status stat = mpi.COMM_WORLD.Recv(res, 0, res.length, mpi.BYTE, 0, 0);
			System.out.println("HelloWorld(" + rank + "): message received");

			System.out.println(Util.decode(res, 0, stat.Get_count(mpi.BYTE)));
		}

		// Finalize is reached by both senders and receivers, after their send or receive has
		// returned.
		mpi.Finalize();

		System.out.println("HelloWorld(" + rank + "): exiting");
	}

}
