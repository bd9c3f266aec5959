/*
 * Polls every locator of its module on a daemon thread. Each round builds a fresh map of matching
 * items and compares it with the previous round's map to fire added, removed and changed events.
 * start and stop own the thread field, and the running poll checks isCurrent each round, so stop
 * ends the loop either in sleep or at the next check. Polling also ends once a round leaves at
 * least minMatches services in found. terminate first removes the lookup from its module, so a
 * later startPeriodicLookups leaves it alone.
 */
package jgrid.core.discovery;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.sun.jini.lookup.entry.LookupAttributes;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceMatches;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.lookup.ServiceDiscoveryEvent;
import net.jini.lookup.ServiceDiscoveryListener;
import net.jini.lookup.ServiceItemFilter;

/**
 * Looks up the services that match a template and a filter in the lookup services of a
 * GapAccessModule, once every period, and tells its listeners which of them were added, removed
 * or changed their attributes since the round before.
 */
public class PeriodicLookup {

	private static final Logger logger = Logger.getLogger(PeriodicLookup.class.getName());

	private final GapAccessModule module;

	private final ServiceTemplate template;

	private final ServiceItemFilter filter;

	private final int minMatches;

	private final int maxMatches;

	private final long period;

	/**
	 * A copy-on-write list lets fire iterate while other threads add listeners.
	 */
	private final List<ServiceDiscoveryListener> listeners =
			new CopyOnWriteArrayList<ServiceDiscoveryListener>();

	/**
	 * The matching services of the last round.
	 */
	private Map<ServiceID, ServiceItem> found = new HashMap<ServiceID, ServiceItem>();

	/**
	 * The thread polling for this lookup, or null when it is stopped; guarded by this object's
	 * monitor.
	 */
	private Thread thread;


	PeriodicLookup(GapAccessModule module, ServiceTemplate template, ServiceItemFilter filter,
			int minMatches, int maxMatches, long period) {

		this.module = module;
		this.template = template;
		this.filter = filter;
		this.minMatches = minMatches;
		this.maxMatches = maxMatches;
		this.period = period;
	}


	public void addListener(ServiceDiscoveryListener listener) {

		listeners.add(listener);
	}


	/**
	 * Starts polling on a thread of its own, unless it polls already.
	 */
	public synchronized void start() {

		if (thread == null) {
			thread = new Thread("PeriodicLookup") {

				public void run() {

					poll();
				}
			};
			// Daemon, so polling does not keep the JVM alive.
			thread.setDaemon(true);
			thread.start();
		}
	}


	synchronized void stop() {

		if (thread != null) {
			// The interrupt wakes the thread from sleep. Clearing the field makes isCurrent false
			// even when the interrupt arrives during a registrar call.
			thread.interrupt();
			thread = null;
		}
	}


	/**
	 * Stops polling for good.
	 */
	public void terminate() {

		module.remove(this);
		stop();
	}


	/**
	 * An old thread that outlives a stop followed by a start sees the new thread in the field and
	 * exits.
	 */
	private synchronized boolean isCurrent() {

		return Thread.currentThread() == thread;
	}


	private void poll() {

		try {
			// Example: with minMatches 3, the first round that stores three services in found ends
			// the loop.
			while (isCurrent() && found.size() < minMatches) {
				lookup();
				Thread.sleep(period);
			}
		}
		catch (InterruptedException e) {
			// stopped
		}
	}


	private void lookup() {

		Map<ServiceID, ServiceItem> now = new HashMap<ServiceID, ServiceItem>();
		LookupLocator[] locators = module.getLocators();
		for (int i = 0; i < locators.length; i++) {
			try {
				ServiceMatches matches =
						locators[i].getRegistrar().lookup(template, Integer.MAX_VALUE);
				for (int j = 0; j < matches.items.length; j++) {
					ServiceItem item = matches.items[j];
					// a service whose proxy could not be unmarshalled has none
					if (item.service != null && now.size() < maxMatches
							&& (filter == null || filter.check(item))) {
						// maxMatches counts across all locators, and the first locator that lists
						// a service wins. Example: with maxMatches 2, if A returns s1 and s2 and B
						// returns s1 and s3, the round keeps A's s1 and s2 only.
						now.putIfAbsent(item.serviceID, item);
					}
				}
			}
			catch (IOException | ClassNotFoundException e) {
				// A registrar that fails is logged, and the round continues with the remaining
				// locators.
				logger.log(Level.INFO, "Lookup at " + locators[i] + " failed", e);
			}
		}
		// If the lookup was stopped during the round, the result is dropped: no events fire and
		// found stays as it was.
		if (!isCurrent()) {
			return;
		}
		for (ServiceItem item : now.values()) {
			ServiceItem old = found.get(item.serviceID);
			// A service seen before with the same attributes fires nothing.
			if (old == null || !LookupAttributes.equal(old.attributeSets, item.attributeSets)) {
				fire(new ServiceDiscoveryEvent(this, old, item));
			}
		}
		// A service whose registrar failed this round is also reported as removed, because it is
		// missing from now.
		for (ServiceItem old : found.values()) {
			if (!now.containsKey(old.serviceID)) {
				fire(new ServiceDiscoveryEvent(this, old, null));
			}
		}
		// The map is replaced only after all events have fired, so the comparisons above read the
		// previous round.
		found = now;
	}


	private void fire(ServiceDiscoveryEvent event) {

		for (ServiceDiscoveryListener listener : listeners) {
			// The event kind follows from which side is null: no old item means added, no new item
			// means removed.
			if (event.getPreEventServiceItem() == null) {
				listener.serviceAdded(event);
			}
			else if (event.getPostEventServiceItem() == null) {
				listener.serviceRemoved(event);
			}
			else {
				listener.serviceChanged(event);
			}
		}
	}
}
