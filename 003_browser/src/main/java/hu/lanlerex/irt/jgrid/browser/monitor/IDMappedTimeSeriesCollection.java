/*
 * Keeps one time series per service ID inside a chart dataset: addValue creates a series the first
 * time an ID appears and appends a value stamped with the current second, and update tells
 * listeners the data changed.
 */
package hu.lanlerex.irt.jgrid.browser.monitor;

import java.util.HashMap;

import net.jini.core.lookup.ServiceID;

import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

/**
 * An extension to TimeSeriesCollection with access methods taking a ServiceID
 * as parameter.
 */
public class IDMappedTimeSeriesCollection extends TimeSeriesCollection {
    
    private HashMap series = new HashMap();
    
    public IDMappedTimeSeriesCollection() {
        super();
    }

    
    public void addValue(ServiceID id, Number value) {
        TimeSeries ts;        
        if (series.containsKey(id)) {
            ts = (TimeSeries)series.get(id);
        } else {
            ts = new TimeSeries(id.toString(), Second.class);
            // Only the most recent 1500 periods are kept in each series, and older entries are
            // dropped as new ones arrive.
            ts.setHistoryCount(1500);
            series.put(id, ts);
            addSeries(ts);
        }
        ts.add(new Second(), value);
    }
    
    public void update() {
        fireDatasetChanged();
    }
}
