/*
 * Runs a compute service inside this JVM through ComputeServiceFactory, with no lookup service
 * (lookup port 0) and an exporter on a chosen port. It runs synchronous, asynchronous and spawned
 * tasks, then destroys the service and checks that both of its ports can be bound again.
 */
package hu.lanlerex.irt.jgrid.compute;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.BindException;
import java.net.ServerSocket;
import java.nio.file.Path;

import jgrid.comp.compute.ComputeService;
import jgrid.comp.compute.TaskControl;
import jgrid.comp.compute.TaskException;

import net.jini.config.Configuration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The in-process service of ComputeServiceFactory, as ComputeServiceFactoryTest drives it.
 */
@Timeout(60)
class LocalComputeServiceTest {

	@TempDir
	Path dir;


	@Test
	void aLocalServiceRunsTasksUntilItIsDestroyed() throws Exception {
		// The export port is fixed rather than anonymous so the test can check afterwards that it
		// was released; the stream port is read back from the same configuration.
		int exportPort = Services.freePort();
		Configuration config = Services.config(dir.toFile(), 0, "hu.lanlerex.irt.jgrid.compute.ComputeServiceFactory.serviceExporter="
				+ "new BasicJeriExporter(TcpServerEndpoint.getInstance(" + exportPort + "), new BasicILFactory())");
		int streamPort = (Integer) config.getEntry("hu.lanlerex.irt.jgrid.ComputeServiceImpl", "streamPort", int.class);
		ComputeService service = ComputeServiceFactory.createLocaleService(config);

		assertEquals(16, service.execute(new TestTasks.Square(4)));
		assertThrows(TaskException.class, () -> service.execute(new TestTasks.Square(-4)));

		Services.Events events = new Services.Events();
		service.execute(new TestTasks.Square(5), events.proxy, 60000);
		assertEquals(25, events.await(1).getRegistrationObject().get());

		Object spawned = service.spawn(new TestTasks.CounterTask(), 60000);
		assertEquals(1, ((TestTasks.Counter) spawned).next());
		((TaskControl) spawned).cancel();

		ComputeServiceFactory.destroyLocaleService(service);
		// the service's stream port is free again once its listener has left accept(), and its
		// export port once it is unexported
		for (int i = 0; ; i++) {
			// Tries up to 51 times, 100 ms apart, about 5 s; the BindException of the last try is
			// thrown.
			try {
				new ServerSocket(streamPort).close();
				new ServerSocket(exportPort).close();
				break;
			}
			catch (BindException e) {
				if (i == 50) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}
}
