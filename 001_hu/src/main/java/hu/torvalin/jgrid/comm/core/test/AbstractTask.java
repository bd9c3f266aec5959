/*
 * Base for test tasks. setExecutionContext must run before run, which executes the subclass body,
 * turns any Throwable into ERROR status and then signals the optional notifier.
 */
package hu.torvalin.jgrid.comm.core.test;

import jgrid.comp.compute.comm.mpi.MPI;

public abstract class AbstractTask implements Task {

	protected ExecutionContext ctx;

	protected MPI mpi;

	protected int status;

	protected final String name;

	protected final Notifier notifier;

	protected AbstractTask(String name){
		this.name = name;
		notifier = null;
	}

	protected AbstractTask(String name, Notifier notifier){
		this.name = name;
		this.notifier = notifier;
	}

	public void setExecutionContext(ExecutionContext ctx) {
		this.ctx = ctx;
		mpi = ctx.getMPI();
		status = OK;
	}

	public final void run() {
		try{
			body();
		}catch (Throwable t){
			System.err.println(name + ": Unexpected error: " + t);
			t.printStackTrace(System.err);
			status = ERROR;
		}
		// The notifier is signalled after both success and failure, so waiters count every
		// finished task.
		if (notifier != null){
			notifier.notifyReady();
		}
	}

	protected abstract void body() throws Exception;

	public int getStatus() {
		return status;
	}
}
