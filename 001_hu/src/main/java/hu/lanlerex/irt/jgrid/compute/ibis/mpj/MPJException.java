/*
 * Wraps an I/O failure of the MPJ ports, kept as the cause, with a message.
 */
package hu.lanlerex.irt.jgrid.compute.ibis.mpj;

public class MPJException extends Exception {

	private static final long serialVersionUID = 1L;


	public MPJException(String message, Throwable cause) {

		super(message, cause);
	}
}
