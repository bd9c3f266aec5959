package jgrid.core.discovery;

import java.util.ArrayList;
import java.util.List;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;
import net.jini.core.discovery.LookupLocator;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.lookup.ServiceItemFilter;

/**
 * Wide-area discovery: periodic lookups in the lookup services the configuration names by
 * unicast locators, beyond the reach of multicast discovery. Entry of component
 * jgrid.core.discovery.GapAccessModule: locators (LookupLocator[], default none). The module
 * starts suspended; while it is suspended, its lookups do not poll.
 */
public class GapAccessModule {

	private static final String COMPONENT = "jgrid.core.discovery.GapAccessModule";

	private final LookupLocator[] locators;

	private final List<PeriodicLookup> lookups = new ArrayList<PeriodicLookup>();

	private boolean suspended = true;


	public GapAccessModule(Configuration config) throws ConfigurationException {

		locators = (LookupLocator[]) config.getEntry(COMPONENT, "locators", LookupLocator[].class,
				new LookupLocator[0]);
	}


	/**
	 * Starts every lookup not terminated.
	 */
	public synchronized void startPeriodicLookups() {

		suspended = false;
		for (PeriodicLookup lookup : lookups) {
			lookup.start();
		}
	}


	public synchronized void suspendPeriodicLookups() {

		suspended = true;
		for (PeriodicLookup lookup : lookups) {
			lookup.stop();
		}
	}


	public synchronized boolean isSuspended() {

		return suspended;
	}


	/**
	 * @param minMatches The lookup stops polling once this many services match.
	 * @param maxMatches At most this many matching services are reported.
	 * @param period The milliseconds between the starts of two lookups.
	 * @return A lookup that is not started yet; startPeriodicLookups starts it too.
	 */
	public synchronized PeriodicLookup createPeriodicLookup(ServiceTemplate template,
			ServiceItemFilter filter, int minMatches, int maxMatches, long period) {

		PeriodicLookup lookup = new PeriodicLookup(this, template, filter, minMatches, maxMatches,
				period);
		lookups.add(lookup);
		return lookup;
	}


	LookupLocator[] getLocators() {

		return locators;
	}


	synchronized void remove(PeriodicLookup lookup) {

		lookups.remove(lookup);
	}
}
