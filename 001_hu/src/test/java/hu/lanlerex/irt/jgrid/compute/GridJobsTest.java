/*
 * Runs jobs across three compute services, each started as its own container JVM with its own home
 * directory and a Name attribute, all registered with one lookup service. Tests reach a service by
 * its Name through service(name), which polls because registration happens asynchronously. Tasks
 * report their results in files that awaitFile waits for and reads. Every process started, the
 * lookup service first, is destroyed in stop.
 */
package hu.lanlerex.irt.jgrid.compute;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.jini.tool.ClassServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.tools.ToolProvider;

import jgrid.comp.compute.AllocationTable;
import jgrid.comp.compute.ComputeService;
import jgrid.comp.compute.Task;
import jgrid.comp.compute.TaskAllocation;
import jgrid.comp.compute.TaskControl;
import jgrid.comp.compute.TaskDescriptor;
import jgrid.comp.compute.TaskException;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.id.Uuid;
import net.jini.id.UuidFactory;
import net.jini.lookup.entry.Name;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs across compute services, each in its own JVM as the README starts it: an MPI application,
 * task traces, task files from the codebase, and the Ibis option.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@Timeout(120)
class GridJobsTest {

	@TempDir
	static Path dir;

	int lookupPort;

	/**
	 * Holds the lookup service first, then each container process, so stop can destroy them all.
	 */
	final List<Process> processes = new ArrayList<Process>();


	@BeforeAll
	void start() throws Exception {
		lookupPort = Services.freePort();
		processes.add(Services.startLookupService(dir.toFile(), lookupPort));
		startService("first");
		startService("second");
		// The third service gets two extra config entries that choose ibis for spawned calls and
		// for MPI communication.
		startService("ibis", "hu.lanlerex.irt.jgrid.ComputeServiceImpl.spawnCommunication=\"ibis\"",
				"hu.lanlerex.irt.jgrid.ComputeServiceImpl.mpiCommunication=\"ibis\"");
	}


	/**
	 * Each service gets a home directory named after it: its service.log, access log, trace and
	 * storage go there, which is why the trace test looks in first/trace. The Name attribute entry
	 * is appended last, after the shared config arguments.
	 */
	void startService(String name, String... more) throws Exception {
		File home = new File(dir.toFile(), name);
		home.mkdir();
		List<String> args = new ArrayList<String>();
		args.add("jgrid.core.ServiceContainer");
		for (String arg : Services.configArgs(home, lookupPort, more))
			args.add(arg);
		args.add("jgrid.core.ServiceContainer.attributes=new net.jini.core.entry.Entry[] {new net.jini.lookup.entry.Name(\"" + name + "\")}");
		processes.add(Services.java(new File(home, "service.log"), args.toArray(new String[0])));
	}


	@AfterAll
	void stop() {
		for (Process p : processes)
			p.destroy();
	}


	/**
	 * Matches by type and Name, asks a fresh registrar each time, and polls up to 300 × 100 ms =
	 * 30 s; if no match appears it throws IllegalStateException.
	 */
	ComputeService service(String name) throws Exception {
		ServiceTemplate template = new ServiceTemplate(null, new Class[] {ComputeService.class}, new Entry[] {new Name(name)});
		for (int i = 0; i < 300; i++) {
			ServiceItem[] items = Services.registrar(lookupPort).lookup(template, 1).items;
			if (items.length > 0)
				return (ComputeService) items[0].service;
			Thread.sleep(100);
		}
		throw new IllegalStateException("no service " + name);
	}


	/**
	 * Waits up to 30 s for the file to appear, then 100 ms more so the writer can finish; if the
	 * file never appears, Files.readString throws NoSuchFileException.
	 */
	static String awaitFile(File file) throws Exception {
		for (int i = 0; i < 300 && !file.exists(); i++)
			Thread.sleep(100);
		Thread.sleep(100);
		return Files.readString(file.toPath());
	}


	@Test
	void anMpiApplicationRunsOneRankOnEachService() throws Exception {
		// Both ranks share one application Uuid and get a TaskDescriptor with 2 and their index.
		// All allocations are prepared with the full table before any is started, so each rank
		// knows the other before it runs.
		File out = Files.createDirectories(dir.resolve("mpi")).toFile();
		Uuid app = UuidFactory.generate();
		ComputeService[] services = {service("first"), service("second")};
		TaskAllocation[] allocations = new TaskAllocation[2];
		for (int i = 0; i < 2; i++)
			allocations[i] = services[i].allocate(app, new TestTasks.Ranks(out.getPath()),
					new TaskDescriptor(2, new Serializable[] {i}), 60000);
		AllocationTable table = new AllocationTable(allocations);
		for (TaskAllocation allocation : allocations)
			allocation.prepare(table);
		for (TaskAllocation allocation : allocations)
			allocation.start();

		// Each rank writes its own file, whose contents the test expects exactly.
		assertEquals("0 2 1", awaitFile(new File(out, "rank0")));
		assertEquals("1 2 0", awaitFile(new File(out, "rank1")));
	}


	@Test
	void theTraceOfAFinishedTaskIsStreamedWhole() throws Exception {
		// The trace is read only after the completion event, so it is whole; ISO-8859-1 maps every
		// byte to one char, so reading never fails on its bytes.
		Services.Events events = new Services.Events();
		TaskControl control = service("first").execute(new TestTasks.Traced(), events.proxy, 60000);
		assertEquals(7880, events.await(1).getID());
		String trace;
		try (InputStream in = control.getTraceFile()) {
			trace = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
		}
		assertTrue(trace.contains("tracedProcess"), trace);
		assertTrue(trace.contains(" 1 0 0 2 345\n"), trace);
		assertTrue(new File(dir.toFile(), "first/trace").list().length > 0);
	}


	/**
	 * A task class that only the client's codebase holds: the service fetches it, and the task's
	 * files, from the client's class server.
	 */
	@Test
	void aTaskGetsTheFilesOfItsCodebaseAndAMissingOneIsAnIOException() throws Exception {
		// FileTask is compiled against this JVM's classpath so it can extend
		// TestTasks.ContextTask; the source is then deleted, so the class server serves only the
		// class and data.txt.
		File codebase = Files.createDirectories(dir.resolve("codebase")).toFile();
		File source = new File(codebase, "FileTask.java");
		Files.writeString(source.toPath(), "public class FileTask extends hu.lanlerex.irt.jgrid.compute.TestTasks.ContextTask {\n"
				+ "  final String name;\n"
				+ "  public FileTask(String name) { this.name = name; }\n"
				+ "  public java.io.Serializable execute() throws Exception {\n"
				+ "    java.io.File f = ((jgrid.comp.compute.FileContext) context.getContextObject(\"file.context\")).getFile(name, false);\n"
				+ "    return java.nio.file.Files.readString(f.toPath());\n"
				+ "  }\n"
				+ "}\n");
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
				"-cp", System.getProperty("java.class.path"), "-d", codebase.getPath(), source.getPath()));
		source.delete();
		Files.writeString(new File(codebase, "data.txt").toPath(), "the task's data");
		int port = Services.freePort();
		ClassServer server = new ClassServer(port, codebase.getPath(), true, false);
		server.start();
		// The class is loaded from the class server's URL, not the test classpath, so the service
		// must download it.
		try (URLClassLoader loader = new URLClassLoader(new URL[] {new URL("http://localhost:" + port + "/")})) {
			Class<?> type = loader.loadClass("FileTask");
			ComputeService service = service("second");

			// data.txt exists in the codebase, so its text comes back; missing.txt does not, so
			// the task's IOException comes back as the cause of a TaskException.
			assertEquals("the task's data", service.execute((Task) type.getConstructor(String.class).newInstance("data.txt")));
			TaskException e = assertThrows(TaskException.class,
					() -> service.execute((Task) type.getConstructor(String.class).newInstance("missing.txt")));
			assertInstanceOf(IOException.class, e.getCause());
		}
		finally {
			server.terminate();
		}
	}


	@Test
	void withTheIbisOptionSpawnedCallsAndMpjAllocationsGoThroughIbis() throws Exception {
		// On the ibis service a spawned task must still answer calls in order and be cancelled.
		// The MPJ allocations are prepared with the plain array of allocations rather than an
		// AllocationTable, and start must return a value for each.
		ComputeService service = service("ibis");
		Object spawned = service.spawn(new TestTasks.CounterTask(), 60000);
		assertEquals(1, ((TestTasks.Counter) spawned).next());
		assertEquals(2, ((TestTasks.Counter) spawned).next());
		((TaskControl) spawned).cancel();

		File out = Files.createDirectories(dir.resolve("mpj")).toFile();
		Uuid app = UuidFactory.generate();
		TaskAllocation[] allocations = new TaskAllocation[2];
		for (int i = 0; i < 2; i++)
			allocations[i] = service.allocate(app, new TestTasks.MpjRank(out.getPath(), i),
					new TaskDescriptor(2, new Serializable[] {i}), 60000);
		for (TaskAllocation allocation : allocations)
			allocation.prepare(allocations);
		for (TaskAllocation allocation : allocations)
			assertNotNull(allocation.start());
		assertEquals("MPJ", awaitFile(new File(out, "mpj0")));
		assertEquals("MPJ", awaitFile(new File(out, "mpj1")));
	}
}
