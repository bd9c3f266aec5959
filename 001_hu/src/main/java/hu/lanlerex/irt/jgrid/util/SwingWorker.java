package hu.lanlerex.irt.jgrid.util;

import javax.swing.SwingUtilities;

/**
 * Runs construct() on a thread of its own, then finished() on the event-dispatching thread.
 */
public abstract class SwingWorker {

	private Object value;

	private Thread thread;


	/**
	 * The work, off the event-dispatching thread.
	 * 
	 * @return What get() answers.
	 */
	public abstract Object construct();


	/**
	 * Called on the event-dispatching thread once construct() returned.
	 */
	public void finished() {
	}


	/**
	 * @return What construct() returned; waits for it.
	 */
	public Object get() {

		Thread t;
		synchronized (this) {
			t = thread;
		}
		if (t != null && t != Thread.currentThread()) {
			try {
				t.join();
			}
			catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return null;
			}
		}
		synchronized (this) {
			return value;
		}
	}


	public synchronized void start() {

		thread = new Thread() {

			public void run() {

				Object result = construct();
				synchronized (SwingWorker.this) {
					value = result;
				}
				SwingUtilities.invokeLater(new Runnable() {

					public void run() {

						finished();
					}
				});
			}
		};
		thread.start();
	}
}
