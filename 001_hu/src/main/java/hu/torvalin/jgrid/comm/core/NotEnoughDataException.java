package hu.torvalin.jgrid.comm.core;

/**
 * Thrown when a buffer holds fewer bytes than the object to be read from it.
 */
public class NotEnoughDataException extends Exception {

	private static final long serialVersionUID = 1L;


	public NotEnoughDataException() {

		super();
	}


	public NotEnoughDataException(String message) {

		super(message);
	}
}
