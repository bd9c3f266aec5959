/*
 * Stand-in for ibis.ipl.IbisException of the Ibis 1.x library (see Ibis).
 */
package ibis.ipl;

public class IbisException extends Exception {

	private static final long serialVersionUID = 1L;


	public IbisException(String message, Throwable cause) {

		super(message, cause);
	}
}
