package jgrid.monitoring;

import java.rmi.RemoteException;

/**
 * A service that hands out a ServiceMonitor of itself.
 */
public interface Monitoring {

	Object getMonitor() throws RemoteException;
}
