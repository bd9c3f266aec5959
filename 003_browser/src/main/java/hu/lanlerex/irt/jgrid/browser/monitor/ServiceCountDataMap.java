package hu.lanlerex.irt.jgrid.browser.monitor;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.jini.lookup.ServiceDiscoveryEvent;
import net.jini.lookup.ServiceDiscoveryListener;

import org.jfree.data.general.SeriesException;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

/**
 * This TimeSeries collection maps TimeSeries objects to the small featured
 * service interface they implement.
 * It also implements the ServiceDiscoveryListener interface so it can be added
 * as a discovery listener, the monitored TimeSeries objects
 * map will be updated automatically then.
 */
public class ServiceCountDataMap
extends TimeSeriesCollection
implements ServiceDiscoveryListener, Runnable {
    
    /** Holds value of property timeSeriesMap. */
    private Map timeSeriesMap;
    
    /** Holds value of property refreshRate. */
    private long refreshRate;
    
    /** Name of the first series that was added. */
    private String firstSeries;

    /**
     * Started from the constructor, so counting begins as soon as the object exists; it ends only
     * on interrupt.
     */
    private Thread updater;

    /**
     * This class maps a service count to a TimeSeries.
     */
    class ServiceTimeSeries extends TimeSeries {
        /**
         * The count never drops below 0, so a removal before any add leaves it at 0.
         */
        int count = 0;
        public ServiceTimeSeries(String name) {
            super(name, Second.class);
            super.setHistoryCount(1500);
        }
        
        public void increment() { count++; }
        public void decrement() { count--; if (count < 0) count = 0; }
        public void update() {
            try {
                // Records the current count at the current second. A second point in the same
                // second raises SeriesException, which is dropped.
                add(new Second(), (Number)new Integer(count));
            } catch (SeriesException e) {}
        }
    }
    
    /**
     * Creates the ServiceCountDataMap object.
     * @param refreshRate The refreshrate for the displayed timeseries.
     */
    public ServiceCountDataMap(long refreshRate) {
        super();
        this.refreshRate = refreshRate;
        timeSeriesMap = new ConcurrentHashMap();
        updater = new Thread(this);
        updater.start();
    }
    
    /**
     * This method returns the simple name of the service's first
     * class-level interface that is seen as the service's interface
     * (jgrid interfaces other than the monitoring and core ones,
     * except core discovery, and the access interfaces).
     */
    private String selectInterface(Object service) {
        // Only interfaces declared directly by the service's class are checked, in declaration
        // order, and the first match wins. Example: jgrid.core.discovery.X yields "X"; other
        // jgrid.core. names and Monitoring* names are skipped.
        Class[] ifaces = service.getClass().getInterfaces();
        for(int i=0;i<ifaces.length;i++) {
            String iface = ifaces[i].getName();
            if (iface.startsWith("jgrid.monitoring.Monitoring")) continue; // skip the monitoring ifaces
            // The next if is the body of this one, so the core test applies only to names under
            // jgrid.
            if (iface.startsWith("jgrid."))
            if (iface.startsWith("jgrid.core.discovery.") || !iface.startsWith("jgrid.core.")) {
                int lastIndex = iface.lastIndexOf(".");
                if (lastIndex>-1) iface = iface.substring(lastIndex+1);
                return iface;
            } 
            if (iface.startsWith("hu.lanlerex.irt.jgrid.access.")) {
                int lastIndex = iface.lastIndexOf(".");
                if (lastIndex>-1) iface = iface.substring(lastIndex+1);
                return iface;                
            }
        }
        // All services without a matching interface are counted together under this one name.
        return "unknown";
    }
    
    /* ######## implementation of ServiceDiscoveryListener ############ */
    public void serviceAdded(ServiceDiscoveryEvent event) {
        String iface = selectInterface(event.getPostEventServiceItem().service);
        if (timeSeriesMap.containsKey(iface)) {
            ServiceTimeSeries series = (ServiceTimeSeries)timeSeriesMap.get(iface);
            series.increment();
        } else {
            // A new series starts at 0 and is incremented, so its first count is 1. It is added to
            // the collection before the map.
            ServiceTimeSeries series = new ServiceTimeSeries(iface);
            this.addSeries(series);
            this.fireDatasetChanged();
            timeSeriesMap.put(iface, series);
            if (this.firstSeries==null) {
                this.firstSeries = iface;
            }
            series.increment();
        }
        
    }
    
    
    public void serviceRemoved(ServiceDiscoveryEvent event) {
        String iface = selectInterface(event.getPreEventServiceItem().service);
        if (timeSeriesMap.containsKey(iface)) {
            ServiceTimeSeries series = (ServiceTimeSeries)timeSeriesMap.get(iface);
            series.decrement();
        } else {
            // A removal for an interface never seen makes a series that is kept in the map and
            // updated by run. It is never added to the collection, so it is not charted.
            ServiceTimeSeries series = new ServiceTimeSeries(iface);
            timeSeriesMap.put(iface, series);
            series.decrement();            
        }
    }
    

    /**
     * A change counts as a removal of the old item and an add of the new one, so a service whose
     * interface changed moves between series.
     */
    public void serviceChanged(ServiceDiscoveryEvent event) {
        serviceRemoved(event);
        serviceAdded(event);
    }
    
    /**
     * <b>IMPLEMENTATION OF RUNNABLE</b>
     * Updates this timeSeriesCollection
     */
    public void run() {
        while (!Thread.currentThread().isInterrupted()) {
            try {
                Thread.sleep(refreshRate);
            } catch ( InterruptedException ex ) {
                return;
            }
            // Each tick appends every series' current count, so a flat line means no add or remove
            // in that interval.
            Iterator iter = timeSeriesMap.values().iterator();
            while (iter.hasNext()) {
                ServiceTimeSeries item = (ServiceTimeSeries) iter.next();
                item.update();
            }
            this.fireDatasetChanged();            
        }
    }
    
}
