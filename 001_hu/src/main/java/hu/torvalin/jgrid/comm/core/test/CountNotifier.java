/*
 * Counts down from max on each notifyReady. await blocks until the remaining count drops to the
 * given limit.
 */
package hu.torvalin.jgrid.comm.core.test;

public class CountNotifier implements Notifier {

	private final int max;

	private int count;

	public CountNotifier(int max) {
		this.max = max;
		this.count = max;
	}

	public synchronized void notifyReady() {
		count--;
		notify();
	}

	public int left() {
		return count;
	}

	/**
	 * With max 3 and limit 1, this returns after the second notifyReady.
	 */
	public synchronized void await(int limit) throws InterruptedException {
		while (left() > limit) {
			wait();
		}
	}

	public synchronized void await() throws InterruptedException{
		await(0);
	}
}
