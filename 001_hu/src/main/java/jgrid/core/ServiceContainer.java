/*
 * Starts one service backend from a Jini configuration and holds what the backend needs for its
 * lifetime: the exporter, the discovery and join managers, and a generated identity. The
 * constructor reads the entries, exports the backend, hands it this object as its context, calls
 * init, and only then registers the backend's smart proxy with lookup. shutdown undoes these
 * steps. The backend calls back through the ServiceContext methods, so the configuration, identity
 * and server proxy are set before init runs, but getJoinManager still returns null during init.
 */
package jgrid.core;

import java.rmi.Remote;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationProvider;
import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;
import net.jini.discovery.LookupDiscoveryManager;
import net.jini.export.Exporter;
import net.jini.id.Uuid;
import net.jini.id.UuidFactory;
import net.jini.jeri.BasicILFactory;
import net.jini.jeri.BasicJeriExporter;
import net.jini.jeri.tcp.TcpServerEndpoint;
import net.jini.lookup.JoinManager;

/**
 * Runs a service backend: exports it, hands it its context, initialises it and registers its smart
 * proxy with the lookup services the configuration names. Entries of component
 * jgrid.core.ServiceContainer: backend (required), serverExporter, groups, locators, attributes.
 */
public class ServiceContainer implements ServiceContext {

	private static final String COMPONENT = "jgrid.core.ServiceContainer";

	private static final Logger logger = Logger.getLogger(COMPONENT);

	private final Configuration config;

	private final AbstractServiceBackend backend;

	private final Exporter exporter;

	/**
	 * A new Uuid is generated for each container, so every construction registers under a new
	 * identity.
	 */
	private final Uuid serviceUuid = UuidFactory.generate();

	/**
	 * Carries the same two 64-bit halves as serviceUuid, so the lookup ID and the Uuid name the
	 * same service.
	 */
	private final ServiceID serviceID = new ServiceID(serviceUuid.getMostSignificantBits(), serviceUuid.getLeastSignificantBits());

	private final Remote serverProxy;

	private final LookupDiscoveryManager discoveryManager;

	private final JoinManager joinManager;

	/**
	 * Read and written only inside the synchronized shutdown.
	 */
	private boolean stopped = false;


	/**
	 * Starts a service; the JVM runs until it is stopped.
	 * 
	 * @param args The configuration: a file and its overrides.
	 */
	public static void main(String[] args) throws Exception {

		final ServiceContainer container = new ServiceContainer(ConfigurationProvider.getInstance(args));
		// The hook runs shutdown when the JVM exits; if shutdown already ran, the stopped flag
		// makes this call return at once.
		Runtime.getRuntime().addShutdownHook(new Thread() {

			public void run() {

				container.shutdown();
			}
		});
	}


	public ServiceContainer(Configuration config) throws Exception {

		this.config = config;
		backend = (AbstractServiceBackend) config.getEntry(COMPONENT, "backend", AbstractServiceBackend.class);
		// The default exports over Jini ERI on TCP port 0, which lets the system choose a free
		// port.
		exporter = (Exporter) config.getEntry(COMPONENT, "serverExporter", Exporter.class,
				new BasicJeriExporter(TcpServerEndpoint.getInstance(0), new BasicILFactory()));
		// The default {""} joins only the public group.
		String[] groups = (String[]) config.getEntry(COMPONENT, "groups", String[].class, new String[] {""});
		// A null value means discovery uses groups only, with no unicast locators.
		LookupLocator[] locators = (LookupLocator[]) config.getEntry(COMPONENT, "locators", LookupLocator[].class, null);
		Entry[] attributes = (Entry[]) config.getEntry(COMPONENT, "attributes", Entry[].class, new Entry[0]);

		// The backend is exported before init so that getServerProxy already returns the exported
		// proxy when init runs.
		serverProxy = exporter.export(backend);
		backend.setServiceContext(this);
		backend.init();
		discoveryManager = new LookupDiscoveryManager(groups, locators, null, config);
		// The smart proxy is fetched only after init, so it can depend on state that init sets up.
		joinManager = new JoinManager(backend.getSmartProxy(), attributes, serviceID, discoveryManager, null, config);
		logger.info("Service " + serviceID + " started: " + backend.getClass().getName());
	}


	public synchronized void shutdown() {

		// Calls after the first one return at once, for example the shutdown hook running after a
		// destroy.
		if (stopped) {
			return;
		}
		stopped = true;
		// A RuntimeException from the backend is caught so that the lookup registrations are still
		// cancelled and the backend is still unexported.
		try {
			backend.shutdown();
		}
		catch (RuntimeException e) {
			logger.log(Level.WARNING, "Backend shutdown failed", e);
		}
		joinManager.terminate();
		discoveryManager.terminate();
		// The argument true forces the unexport even while remote calls are in progress.
		exporter.unexport(true);
	}


	public Configuration getConfiguration() {

		return config;
	}


	public JoinManager getJoinManager() {

		return joinManager;
	}


	public ServiceID getServiceID() {

		return serviceID;
	}


	public Uuid getServiceUuid() {

		return serviceUuid;
	}


	public Remote getServerProxy() {

		return serverProxy;
	}
}
