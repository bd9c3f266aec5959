package hu.lanlerex.irt.jgrid.compute;

import hu.lanlerex.irt.jgrid.compute.ibis.mpj.MPJ;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;

import jgrid.comp.compute.Checkpointable;
import jgrid.comp.compute.HostContext;
import jgrid.comp.compute.Task;
import jgrid.comp.compute.comm.mpi.MPI;
import jgrid.comp.compute.monitor.GRMMonitor;

/**
 * Tasks that the tests send to a compute service.
 */
public class TestTasks {

	/**
	 * Returns the square of its number, or throws for a negative one.
	 */
	static class Square implements Task {

		private static final long serialVersionUID = 1L;

		final int n;


		Square(int n) {
			this.n = n;
		}


		public void setHostContext(HostContext context) {
		}


		public Serializable execute() {
			if (n < 0) {
				throw new IllegalArgumentException("negative: " + n);
			}
			return Integer.valueOf(n * n);
		}


		public void cancel() {
		}


		public void suspend() {
		}


		public void resume() {
		}
	}


	/**
	 * The interface a spawned counter is called through.
	 */
	public interface Counter {

		int next();


		boolean isSuspended();
	}


	/**
	 * Counts on each call; keeps its count as its checkpoint; runs until cancelled.
	 */
	public static class CounterTask implements Task, Counter, Checkpointable {

		private static final long serialVersionUID = 1L;

		int count;

		int saved;

		volatile boolean suspended;

		volatile boolean cancelled;


		public void setHostContext(HostContext context) {
		}


		public Serializable execute() throws InterruptedException {
			while (!cancelled) {
				Thread.sleep(50);
			}
			return Integer.valueOf(count);
		}


		public synchronized int next() {
			return ++count;
		}


		public boolean isSuspended() {
			return suspended;
		}


		public void cancel() {
			cancelled = true;
		}


		public void suspend() {
			suspended = true;
		}


		public void resume() {
			suspended = false;
		}


		public synchronized Serializable checkpoint() {
			saved = count;
			return Integer.valueOf(count);
		}


		public synchronized void restore() {
			count = saved;
		}
	}


	/**
	 * The common part of the tasks below: they keep their host context and do nothing on control.
	 */
	public abstract static class ContextTask implements Task {

		private static final long serialVersionUID = 1L;

		protected transient HostContext context;


		public void setHostContext(HostContext context) {
			this.context = context;
		}


		public void cancel() {
		}


		public void suspend() {
		}


		public void resume() {
		}
	}


	/**
	 * An MPI rank: sends its rank to every other rank, adds up what it gets and writes
	 * "rank size sum" to rank<rank> in its folder.
	 */
	static class Ranks extends ContextTask {

		private static final long serialVersionUID = 1L;

		final String folder;


		Ranks(String folder) {
			this.folder = folder;
		}


		public Serializable execute() throws Exception {
			MPI mpi = (MPI) context.getContextObject("jgrid.comp.compute.comm.mpi.MPI");
			mpi.Init(null);
			int rank = mpi.COMM_WORLD.Rank();
			int size = mpi.COMM_WORLD.Size();
			for (int to = 0; to < size; to++)
				if (to != rank)
					mpi.COMM_WORLD.Send(new byte[] {(byte) rank}, 0, 1, mpi.BYTE, to, 0);
			int sum = 0;
			for (int i = 1; i < size; i++) {
				byte[] got = new byte[1];
				mpi.COMM_WORLD.Recv(got, 0, 1, mpi.BYTE, -1, 0);
				sum += got[0];
			}
			Files.writeString(new File(folder, "rank" + rank).toPath(), rank + " " + size + " " + sum);
			return null;
		}
	}


	/**
	 * Writes a GRM trace: its start, a send of 345 bytes and its exit.
	 */
	static class Traced extends ContextTask {

		private static final long serialVersionUID = 1L;


		public Serializable execute() throws IOException {
			GRMMonitor monitor = (GRMMonitor) context.getContextObject("jgrid.comp.compute.monitor.GRMMonitor");
			monitor.grmStart("tracedApp", "tracedProcess", 7);
			monitor.grmSend(1, 2, 345);
			monitor.grmExit();
			return null;
		}
	}


	/**
	 * An Ibis MPJ rank: writes mpj<rank> in its folder if its host context holds an MPJ.
	 */
	static class MpjRank extends ContextTask {

		private static final long serialVersionUID = 1L;

		final String folder;

		final int rank;


		MpjRank(String folder, int rank) {
			this.folder = folder;
			this.rank = rank;
		}


		public Serializable execute() throws IOException {
			if (context.getContextObject("hu.lanlerex.irt.jgrid.compute.ibis.MPJ") instanceof MPJ)
				Files.writeString(new File(folder, "mpj" + rank).toPath(), "MPJ");
			return null;
		}
	}
}
