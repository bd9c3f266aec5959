/*
 * Polls every discovered service that offers a monitor and records its CPU usage, used memory,
 * system load and round-trip time as chart series. Discovery callbacks put monitor proxies into a
 * map keyed by service ID, or take them out of it, and the map is shared with the polling loop.
 * Every refreshRate milliseconds, run reads each proxy while active is set and appends the values
 * to the four collections. It then fires one change event per collection. No monitor is read until
 * setActive(true) is called, and interrupting the thread ends it.
 */
package hu.lanlerex.irt.jgrid.browser.monitor;

import java.rmi.RemoteException;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jgrid.monitoring.CpuInfo;
import jgrid.monitoring.MemoryInfo;
import jgrid.monitoring.Monitoring;
import jgrid.monitoring.MonitoringKeys;
import jgrid.monitoring.ServiceMonitor;
import jgrid.monitoring.SystemInfo;

import net.jini.core.lookup.ServiceID;
import net.jini.lookup.ServiceDiscoveryEvent;
import net.jini.lookup.ServiceDiscoveryListener;

import org.jfree.data.time.TimeSeriesCollection;

public class MonitoringThread extends Thread implements ServiceDiscoveryListener {
    
    /** Holds value of property monitoredServices. */
    private HashMap monitoredServices;
    
    /** Holds value of property refreshRate. */
    private long refreshRate;
    
    /** Holds value of property cpuSeriesCollection. */
    private IDMappedTimeSeriesCollection cpuSeriesCollection;

    /** Holds value of property memorySeriesCollection. */
    private IDMappedTimeSeriesCollection memorySeriesCollection;

    /** Holds value of property systemSeriesCollection. */
    private IDMappedTimeSeriesCollection systemSeriesCollection;

    /** Holds value of property roundtripSeriesCollection. */
    private IDMappedTimeSeriesCollection roundtripSeriesCollection;
    
    
    /**
     * Controls sampling: while false, run still sleeps and fires change events but reads no
     * monitor, and a pass already under way stops before the next service.
     */
    private boolean active = false;
    private Object activeSync = new Object();
    
    /**
     * Returns the live map itself; HierarchyManager looks up a service's monitor proxy in it by
     * service ID.
     */
    public Map getMonitoredServices() {
        return monitoredServices;
    }
    

    public TimeSeriesCollection getMemorySeriesCollection() {
        return memorySeriesCollection;
    }
    
    public TimeSeriesCollection getCpuSeriesCollection() {
        return cpuSeriesCollection;
    }
    
    public TimeSeriesCollection getSystemSeriesCollection() {
        return systemSeriesCollection;
    }
    
    public TimeSeriesCollection getRoundTripSeriesCollection() {
        return roundtripSeriesCollection;
    }

    
    public boolean isActive() {
        return active;
    }
    
    public void setActive(boolean active) {
        synchronized (activeSync) {
            this.active = active;
        }
    }
    
    public MonitoringThread(long refreshRate) {
        super("MonitoringThread");
        this.refreshRate = refreshRate;
        monitoredServices = new HashMap();
        cpuSeriesCollection = new IDMappedTimeSeriesCollection();
        memorySeriesCollection = new IDMappedTimeSeriesCollection();
        systemSeriesCollection = new IDMappedTimeSeriesCollection();
        roundtripSeriesCollection = new IDMappedTimeSeriesCollection();
    }
    
    
    
    /**
     * Only services implementing Monitoring are tracked, and a repeated event for a known ID keeps
     * the proxy already stored. If fetching the monitor throws RemoteException, the service is
     * left out and nothing here retries it.
     */
    public void serviceAdded(ServiceDiscoveryEvent event) {
        ServiceID id = event.getPostEventServiceItem().serviceID;
        Object service = event.getPostEventServiceItem().service;
        if (service instanceof Monitoring) {
            if (!monitoredServices.containsKey(id)) {
                try {
                    ServiceMonitor monitor = (ServiceMonitor) ((Monitoring) service).getMonitor();
                    monitoredServices.put(id, monitor);
                } catch ( RemoteException ex ) {
                    ex.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Uses the pre-event item because, for a removal, the discovery event carries the service only
     * in its pre-event item.
     */
    public void serviceRemoved(ServiceDiscoveryEvent event) {
        ServiceID id = event.getPreEventServiceItem().serviceID;
        if (monitoredServices.containsKey(id)) {
            monitoredServices.remove(id);
        }
    }
    
    /**
     * Changes are ignored, so a service keeps the monitor proxy that was fetched when it was
     * added.
     */
    public void serviceChanged(ServiceDiscoveryEvent event) {
    }
    
    /**
     * This thread updates the manager's timeSeriesCollections.
     * It queries the monitor of every known service and adds the cpu, memory,
     * system and roundtrip values to the correspondent TimeSeries in the
     * TimeSeriesCollections.
     */
    public void run() {
        while (!this.isInterrupted()) {
            
            boolean runOK;
            try {
                // The sleep comes first, so the first sample is taken one refreshRate after start,
                // and an interrupt during the sleep ends the thread.
                sleep(refreshRate);
                runOK = false;
            } catch ( InterruptedException ex ) {
                //aborted
                return;
            }
            
            
            
            // The HashMap is changed by discovery callbacks on other threads; when iterating it
            // throws ConcurrentModificationException, the whole pass restarts, and services
            // already read in that pass are read again.
            while (!runOK && active) {
                //retry the whole pass if the services map was modified meanwhile
                try {
                    
                    runOK = true;
                    Iterator iter = monitoredServices.keySet().iterator();
                    while (iter.hasNext() && active) {
                        ServiceID id = (ServiceID)iter.next();
                        ServiceMonitor item = (ServiceMonitor) monitoredServices.get(id);
                        try {
                            // One remote call fetches all three readings, and each one is recorded
                            // only if its key is present in the returned map.
                            HashMap map = item.getDynamicInfo(new String[] {MonitoringKeys.CPU, MonitoringKeys.MEMORY, MonitoringKeys.SYSTEM});
                            
                            if (map.containsKey(MonitoringKeys.CPU)) {
                                CpuInfo cpu = (CpuInfo)map.get(MonitoringKeys.CPU);
                                cpuSeriesCollection.addValue(id, new Float(cpu.avarageUsage));
                            }
                            
                            if (map.containsKey(MonitoringKeys.MEMORY)) {
                                MemoryInfo memory = (MemoryInfo) map.get(MonitoringKeys.MEMORY);
                                memorySeriesCollection.addValue(id, new Long(memory.usedMemory));
                            }
                            
                            if (map.containsKey(MonitoringKeys.SYSTEM)) {
                                SystemInfo system = (SystemInfo) map.get(MonitoringKeys.SYSTEM);
                                systemSeriesCollection.addValue(id, new Float(system.systemLoad));
                            }
                            
                            // Asks for a single round-trip measurement and records the first
                            // element of the returned array as this service's value.
                            long[] roundtripTimes = item.getRoundtripTime(1);
                            roundtripSeriesCollection.addValue(id, new Long(roundtripTimes[0]));
                            
                            
                        } catch ( RemoteException ex1 ) {
                            ex1.printStackTrace();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } catch (ConcurrentModificationException ex) {
                    runOK = false;
                }
            }
            // Each collection fires one change event after the whole pass, so charts redraw once
            // per cycle rather than once per added value.
            cpuSeriesCollection.update();
            memorySeriesCollection.update();
            systemSeriesCollection.update();
            roundtripSeriesCollection.update();
            
        }
    }
    
    
    
}
