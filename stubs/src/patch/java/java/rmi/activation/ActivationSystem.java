/*
 * Stand-in for java.rmi.activation.ActivationSystem, which Java 17 no longer has. River's
 * ServiceStarter names the type for activatable services, which this project does not start.
 */
package java.rmi.activation;

import java.rmi.Remote;

public interface ActivationSystem extends Remote {
}
