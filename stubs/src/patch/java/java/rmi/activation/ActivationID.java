/*
 * Stand-in for java.rmi.activation.ActivationID, which Java 17 no longer has. River's JERI runtime
 * names the class when it loads; nothing in this project activates services, so it holds nothing.
 */
package java.rmi.activation;

import java.io.Serializable;

public class ActivationID implements Serializable {

	private static final long serialVersionUID = 1L;
}
