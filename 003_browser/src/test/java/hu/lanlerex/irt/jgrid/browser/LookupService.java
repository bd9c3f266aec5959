/*
 * Starts a transient lookup service in a child JVM through the service starter, on a free port and
 * in no groups. It writes its start configuration and log into the given folder. The constructor
 * returns once unicast discovery on that port yields a registrar, and registrar() repeats that
 * discovery for each caller.
 */
package hu.lanlerex.irt.jgrid.browser;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.lookup.ServiceRegistrar;

/**
 * A lookup service in its own JVM, started by River's ServiceStarter as the README starts it, on a
 * free port and in no group (the working folder is the project's root).
 */
class LookupService {

	final int port;

	final Process process;


	LookupService(File dir) throws Exception {
		// The port is taken from a socket that is closed at once, so it is free but not reserved
		// when the child JVM binds it.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		File start = new File(dir, "start-reggie.config");
		Files.writeString(start.toPath(), "import com.sun.jini.start.*;\n"
				+ "com.sun.jini.start { serviceDescriptors = new ServiceDescriptor[] {\n"
				+ "  new NonActivatableServiceDescriptor(\"\", \"001_hu/config/policy.all\", \"001_hu/target/lib/reggie.jar\","
				+ " \"com.sun.jini.reggie.TransientRegistrarImpl\", new String[] {\"001_hu/config/reggie/reggie.config\","
				+ " \"com.sun.jini.reggie.initialUnicastDiscoveryPort=" + port + "\","
				+ " \"com.sun.jini.reggie.initialMemberGroups=new String[] {}\"}) }; }\n");
		List<String> command = new ArrayList<String>();
		command.add(System.getProperty("java.home") + "/bin/java");
		// Reuses the test JVM's own arguments and class path, so the child finds the same classes
		// and settings.
		command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add("com.sun.jini.start.ServiceStarter");
		command.add(start.getPath());
		process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(new File(dir, "reggie.log")).start();
		// Tries unicast discovery up to 300 times, 100 ms apart, so about 30 seconds, and stops
		// early if the child process exits.
		for (int i = 0; i < 300 && process.isAlive(); i++) {
			try {
				registrar();
				return;
			}
			catch (IOException notYet) {
				Thread.sleep(100);
			}
		}
		// On failure the process is stopped and its log text is included in the exception.
		process.destroy();
		throw new IOException("The lookup service did not start: " + Files.readString(new File(dir, "reggie.log").toPath()));
	}


	ServiceRegistrar registrar() throws IOException, ClassNotFoundException {
		return new LookupLocator("jini://localhost:" + port).getRegistrar();
	}
}
