/*
 * Stand-in for java.rmi.activation.ActivationException, which Java 17 no longer has. River's
 * ServiceStarter names it for activatable services, which this project does not start.
 */
package java.rmi.activation;

public class ActivationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ActivationException(String message, Throwable cause) {
		super(message, cause);
	}
}
