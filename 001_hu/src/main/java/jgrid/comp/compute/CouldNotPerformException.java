package jgrid.comp.compute;

/**
 * A compute service could not do what it was asked.
 */
public class CouldNotPerformException extends Exception {

	private static final long serialVersionUID = 1L;


	public CouldNotPerformException(String message) {

		super(message);
	}
}
