/*
 * Callback signalled when a task finishes, as AbstractTask.run does.
 */
package hu.torvalin.jgrid.comm.core.test;

public interface Notifier {

	void notifyReady();
}
