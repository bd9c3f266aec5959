/*
 * Test helpers that start the lookup service and compute services on free ports and wait until
 * they answer. The service configuration is the shipped compute.config with the overrides from
 * configArgs; the same arguments are turned into a Configuration in this JVM or passed on the
 * command line of a separate container JVM. Waits poll in 100 ms steps, at most 300 times.
 */
package hu.lanlerex.irt.jgrid.compute;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jgrid.comp.compute.ComputeService;
import jgrid.core.ServiceContainer;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationProvider;
import net.jini.core.discovery.LookupLocator;
import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.jeri.BasicILFactory;
import net.jini.jeri.BasicJeriExporter;
import net.jini.jeri.tcp.TcpServerEndpoint;

/**
 * Starts the programs as the README does: the lookup service in its own JVM by River's
 * ServiceStarter, and compute services by the container, in this JVM or their own, on free ports.
 */
class Services {

	/**
	 * Binds port 0 to get a free port from the system and closes the socket before returning, so
	 * the port is free but not reserved.
	 */
	static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}


	/**
	 * Starts a program of this project in its own JVM, with this JVM's flags and classpath.
	 */
	static Process java(File log, String... mainAndArgs) throws IOException {
		// The child JVM gets this JVM's flags and classpath; its standard error is merged into
		// standard output, and both go to the log file.
		List<String> command = new ArrayList<String>();
		command.add(System.getProperty("java.home") + "/bin/java");
		command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.addAll(Arrays.asList(mainAndArgs));
		return new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();
	}


	/**
	 * Starts reggie on a free port in no group; returns its process once it answers.
	 */
	static Process startLookupService(File dir, int port) throws Exception {
		// A ServiceStarter config is written with absolute paths, and reggie joins no group, so it
		// is found only through the unicast port given here.
		File start = new File(dir, "start-reggie.config");
		Files.writeString(start.toPath(), "import com.sun.jini.start.*;\n"
				+ "com.sun.jini.start { serviceDescriptors = new ServiceDescriptor[] {\n"
				+ "  new NonActivatableServiceDescriptor(\"\", \"" + path("config/policy.all") + "\", \""
				+ path("target/lib/reggie.jar") + "\", \"com.sun.jini.reggie.TransientRegistrarImpl\", new String[] {\""
				+ path("config/reggie/reggie.config") + "\", \"com.sun.jini.reggie.initialUnicastDiscoveryPort=" + port
				+ "\", \"com.sun.jini.reggie.initialMemberGroups=new String[] {}\"}) }; }\n");
		Process reggie = java(new File(dir, "reggie.log"), "com.sun.jini.start.ServiceStarter", start.getPath());
		// Polls while reggie is alive, up to 30 s; an IOException means it does not answer yet. If
		// it exits or never answers, it is destroyed and its log goes into the exception message.
		for (int i = 0; i < 300 && reggie.isAlive(); i++) {
			try {
				registrar(port);
				return reggie;
			}
			catch (IOException notYet) {
				Thread.sleep(100);
			}
		}
		reggie.destroy();
		throw new IOException("The lookup service did not start: " + Files.readString(new File(dir, "reggie.log").toPath()));
	}


	static String path(String file) {
		return new File(file).getAbsolutePath();
	}


	/**
	 * Unicast discovery of the registrar at localhost on the given port.
	 */
	static ServiceRegistrar registrar(int port) throws IOException, ClassNotFoundException {
		return new LookupLocator("jini://localhost:" + port).getRegistrar();
	}


	/**
	 * The shipped service configuration with its ports, files and lookup service moved for a test.
	 */
	static Configuration config(File dir, int lookupPort, String... more) throws Exception {
		return ConfigurationProvider.getInstance(configArgs(dir, lookupPort, more));
	}


	/**
	 * Each call picks two new free ports, so each service gets its own communication and stream
	 * ports. The trace directory ends with a separator, and the entries in more are appended after
	 * these defaults.
	 */
	static String[] configArgs(File dir, int lookupPort, String... more) throws IOException {
		String c = "hu.lanlerex.irt.jgrid.ComputeServiceImpl.";
		List<String> args = new ArrayList<String>(Arrays.asList(path("config/compute.config"),
				"jgrid.core.ServiceContainer.groups=new String[] {}",
				"jgrid.core.ServiceContainer.locators=new net.jini.core.discovery.LookupLocator[] {"
						+ "new net.jini.core.discovery.LookupLocator(\"jini://localhost:" + lookupPort + "\")}",
				c + "communicationPort=" + freePort(),
				c + "streamPort=" + freePort(),
				c + "accessLogFile=\"" + new File(dir, "access.log") + "\"",
				c + "monitorOutputDir=\"" + new File(dir, "trace") + File.separator + "\"",
				c + "storageDirName=\"" + new File(dir, "temp") + "\""));
		for (String entry : more) {
			args.add(entry);
		}
		return args.toArray(new String[args.size()]);
	}


	static ServiceContainer startComputeService(File dir, int lookupPort) throws Exception {
		return new ServiceContainer(config(dir, lookupPort));
	}


	/**
	 * Looks the compute service up as a client does, waiting for its registration.
	 */
	static ServiceItem lookup(int lookupPort) throws Exception {
		// A null ID and null attributes match any ComputeService, so only one such service may be
		// registered with this lookup service.
		ServiceTemplate template = new ServiceTemplate(null, new Class[] {ComputeService.class}, null);
		ServiceRegistrar registrar = registrar(lookupPort);
		for (int i = 0; i < 300; i++) {
			ServiceItem[] items = registrar.lookup(template, 1).items;
			if (items.length > 0) {
				return items[0];
			}
			Thread.sleep(100);
		}
		throw new IllegalStateException("The compute service did not register");
	}


	/**
	 * A client's exported listener that keeps the events it gets.
	 */
	static class Events implements RemoteEventListener {

		/**
		 * Guarded by this object's monitor, shared by notify and await.
		 */
		final List<RemoteEvent> received = new ArrayList<RemoteEvent>();

		final RemoteEventListener proxy;


		Events() throws Exception {
			// Exported on an anonymous port; services call back through this proxy, not through
			// this object.
			proxy = (RemoteEventListener) new BasicJeriExporter(TcpServerEndpoint.getInstance(0), new BasicILFactory()).export(this);
		}


		public synchronized void notify(RemoteEvent event) {
			received.add(event);
			// Wakes any await blocked on this monitor so it can recount the received events.
			notifyAll();
		}


		/**
		 * Waits at most 20 s in total, rechecking after each wakeup with the remaining time. It
		 * returns the count-th event received (counting from 1) or null if fewer arrived; for
		 * example, await(2) returns the second event.
		 */
		synchronized RemoteEvent await(int count) throws InterruptedException, RemoteException {
			long end = System.currentTimeMillis() + 20000;
			while (received.size() < count && System.currentTimeMillis() < end) {
				wait(end - System.currentTimeMillis());
			}
			return received.size() < count ? null : received.get(count - 1);
		}
	}
}
