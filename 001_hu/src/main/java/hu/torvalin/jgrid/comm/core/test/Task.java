/*
 * Runnable test task that gets an execution context before running and reports OK or ERROR status.
 */
package hu.torvalin.jgrid.comm.core.test;

public interface Task extends Runnable {

	static final int OK = 0;

	static final int ERROR = 1;

	void setExecutionContext(ExecutionContext ctx);

	int getStatus();
}
