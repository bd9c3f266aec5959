/*
 * Serializable client proxy for service monitoring. It forwards property queries and logging
 * requests to a RemoteServiceMonitor backend, and measures round-trip times on the client by
 * timing repeated pings. clone wraps a new backend, as CloneableProxy requires.
 */
package hu.lanlerex.irt.jgrid.compute.common;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.HashMap;

import jgrid.core.proxy.CloneableProxy;
import jgrid.monitoring.ServiceMonitor;

public class ServiceMonitorProxy
        implements ServiceMonitor, Serializable, CloneableProxy {

    /**
     * Set once in the constructor; the cast there throws ClassCastException if the remote object
     * does not implement RemoteServiceMonitor.
     */
    final RemoteServiceMonitor backend;

    private static final long serialVersionUID = 2L;

    public ServiceMonitorProxy(Remote computeService) {
        if (computeService == null) {
            throw new IllegalArgumentException("Cannot accept null arguments");
        }
        this.backend = (RemoteServiceMonitor) computeService;
    }

    /**
     * @see jgrid.monitoring.ServiceMonitor#getDynamicInfo(java.lang.String [])
     */
    public HashMap getDynamicInfo(String[] propertyList)
            throws RemoteException {
        return backend.getDynamicInfo(propertyList);
    }
    /**
     * @see jgrid.monitoring.ServiceMonitor#getDynamicInfo(java.lang.String)
     */
    public Object getDynamicInfo(String propertyName)
            throws RemoteException {
        return backend.getDynamicInfo(propertyName);
    }

    /**
     * @see jgrid.monitoring.ServiceMonitor#getRoundtripTime(int)
     */
    public long[] getRoundtripTime(int loopcount)
            throws RemoteException {
        // Counts outside 1 to 50 fall back to a single ping instead of failing; for example, 0 or
        // 100 both give a one-element array.
        if (loopcount < 1 || loopcount > 50) {
            loopcount = 1;
        }
        //the time in milliseconds
        long[] timearray = new long[loopcount];
        for (int i = 0; i < timearray.length; i++) {
            // Each entry is the wall-clock milliseconds of one ping call, so a very fast round
            // trip can read as 0 because of clock granularity.
            long start = System.currentTimeMillis();
            // A RemoteException from any ping ends the whole measurement, and timings already
            // taken are lost.
            backend.ping();
            long stop = System.currentTimeMillis();
            timearray[i] = (stop - start);
        }
        return timearray;
    }

    public void startLogging(String host, int port) throws RemoteException {
        backend.startLogging(host, port);
    }

    /**
     * @see CloneableProxy#clone(Remote)
     */
    public Object clone(Remote newBackend) {
        return new ServiceMonitorProxy(newBackend);
    }
}
