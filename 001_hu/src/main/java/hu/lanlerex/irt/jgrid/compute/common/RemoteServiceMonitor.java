/*
 * Remote monitoring calls: property lookup by one name or by a list of names, a ping that
 * ServiceMonitorProxy times to measure round trips, and a logging request.
 */
package hu.lanlerex.irt.jgrid.compute.common;

import java.rmi.RemoteException;
import java.util.HashMap;

public interface RemoteServiceMonitor {
    public Object getDynamicInfo(String propertyName) throws java.rmi.RemoteException;

    public HashMap getDynamicInfo(String[] propertyList) throws java.rmi.RemoteException;

    public void ping() throws RemoteException;
    
    public void startLogging(String host, int port) throws java.rmi.RemoteException;

}
