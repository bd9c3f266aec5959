package jgrid.monitoring;

import java.rmi.RemoteException;
import java.util.HashMap;

/**
 * Measures of a running service, its round-trip time, and its log sent to a socket.
 */
public interface ServiceMonitor {

	HashMap getDynamicInfo(String[] keys) throws RemoteException;


	Object getDynamicInfo(String key) throws RemoteException;


	/**
	 * @return The milliseconds of each of loopcount pings.
	 */
	long[] getRoundtripTime(int loopcount) throws RemoteException;


	void startLogging(String host, int port) throws RemoteException;
}
