package hu.lanlerex.irt.jgrid.compute;

import java.io.Serializable;

import jgrid.comp.compute.Checkpointable;
import jgrid.comp.compute.HostContext;
import jgrid.comp.compute.Task;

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
}
