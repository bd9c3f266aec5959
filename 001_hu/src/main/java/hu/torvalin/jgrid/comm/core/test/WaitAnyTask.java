/*
 * Test task in which every non-zero rank sends messageCount messages to rank 0 with tag 0. Rank 0
 * keeps one nonblocking receive posted per sender and takes completions with Waitany. After each
 * completion it reposts the receive for that sender, until it has counted N times messageCount
 * completions.
 */
package hu.torvalin.jgrid.comm.core.test;

import jgrid.comp.compute.comm.mpi.Request;
import jgrid.comp.compute.comm.mpi.Status;

public class WaitAnyTask extends AbstractTask implements Task {

	private final int messageCount;

	public WaitAnyTask(String name, int messageCount){
		super(name);
		this.messageCount = messageCount;
	}

	public WaitAnyTask(String name, Notifier notifier, int messageCount){
		super(name, notifier);
		this.messageCount = messageCount;
	}


	protected void body() throws Exception{
		mpi.Init(null);

		int rank = mpi.COMM_WORLD.Rank();
		System.out.println("WaitAnyTask: Hello, I'm " + rank);

		if(rank != 0){
			for (int i = 1; i <= messageCount; i++) {
				byte[] bbuf = Util.encode("Hi " + rank + " is here! This is message " + i);
				System.out.println("WaitAnyTask(" + rank + "): sending message");
				mpi.COMM_WORLD.Send(bbuf, 0, bbuf.length, mpi.BYTE, 0, 0);
				System.out.println("WaitAnyTask(" + rank + "): done");
			}
		} else {
			System.out.println("WaitAnyTask(" + rank + "): waiting for messages");

			final int N = mpi.COMM_WORLD.Size() - 1;
			// With 3 ranks and messageCount 2, N is 2 and rank 0 waits for 4 completions.
			int msgLeft = N * messageCount;

			Request[] r = new Request[N];
			byte[][] res = new byte[N][];

			// Slot i serves rank i+1, so a completed request's index leads back to its source and
			// buffer.
			for (int i = 0; i < r.length; i++) {
				res[i] = new byte[1024];
				r[i] = mpi.COMM_WORLD.Irecv(res[i], 0, res[i].length, mpi.BYTE, i + 1, 0);
			}

			while(msgLeft > 0){
				System.out.println("WaitAnyTask(" + rank + "):" + msgLeft + " messages are left.");
				Status stat = Request.Waitany(r);
				msgLeft--;

				// A cancelled receive still counts toward msgLeft, and its slot is not reposted.
				if(stat.Test_cancelled()){
					System.out.println("WaitAnyTask(" + rank + "): message receive failed.");
					continue;
				}

				System.out.println("WaitAnyTask(" + rank + "): message received from " + stat.source);
				int i = stat.index;

				String message = Util.decode(res[i], 0, stat.Get_count(mpi.BYTE));
				System.out.println("WaitAnyTask(" + rank + "):" + message);

				// The slot's buffer is reused only after decoding, so the next message from that
				// sender cannot overwrite text still being read.
				r[i] = mpi.COMM_WORLD.Irecv(res[i], 0, res[i].length, mpi.BYTE, i + 1, 0);
			}
		}
		mpi.Finalize();
		System.out.println("WaitAnyTask(" + rank + "): exiting");
	}

}
