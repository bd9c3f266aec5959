package jgrid.comp.compute;

/**
 * A task ended with an exception; the cause is the task's own.
 */
public class TaskException extends Exception {

	private static final long serialVersionUID = 1L;


	public TaskException(String message, Throwable cause) {

		super(message, cause);
	}
}
