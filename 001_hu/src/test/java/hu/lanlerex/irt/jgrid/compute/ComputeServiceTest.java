/*
 * Tests a compute service end to end from a client's side. A lookup service runs in its own JVM,
 * and the container runs the compute service in this JVM and registers it there. Each test then
 * works on the proxy the lookup hands back. One test instance serves every test, so the lookup
 * process, the container, the service item and its proxy are set up once in start and shared. A
 * test that disables the service or spawns a task undoes it, or lets the task's lease run out,
 * before it ends.
 */
package hu.lanlerex.irt.jgrid.compute;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hu.lanlerex.irt.jgrid.compute.ui.ComputeAdminJFrame;
import hu.lanlerex.irt.jgrid.compute.ui.ComputeServiceAboutUI;
import hu.lanlerex.irt.jgrid.util.logging.LoggingPanel;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.UndeclaredThrowableException;
import java.net.InetAddress;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextArea;

import jgrid.comp.compute.ComputeService;
import jgrid.comp.compute.ComputeServiceAdmin;
import jgrid.comp.compute.CouldNotPerformException;
import jgrid.comp.compute.TaskControl;
import jgrid.comp.compute.TaskException;
import jgrid.core.ServiceContainer;
import jgrid.monitoring.CpuInfo;
import jgrid.monitoring.MemoryInfo;
import jgrid.monitoring.Monitoring;
import jgrid.monitoring.MonitoringKeys;
import jgrid.monitoring.ServiceMonitor;
import jgrid.monitoring.SystemInfo;

import net.jini.admin.Administrable;
import net.jini.core.event.RemoteEvent;
import net.jini.core.lease.Lease;
import net.jini.core.lease.UnknownLeaseException;
import net.jini.core.lookup.ServiceItem;
import net.jini.id.ReferentUuid;
import net.jini.lookup.entry.Name;
import net.jini.lookup.entry.UIDescriptor;
import net.jini.lookup.ui.AboutUI;
import net.jini.lookup.ui.AdminUI;
import net.jini.lookup.ui.factory.JDialogFactory;
import net.jini.lookup.ui.factory.JFrameFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * A client of a compute service that the container runs and registers with a lookup service.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@Timeout(60)
class ComputeServiceTest {

	/**
	 * Static and shared by all tests: it holds the lookup service's start config and log, and the
	 * service's access log, trace and storage directories that Services.configArgs points into it.
	 */
	@TempDir
	static Path dir;

	/**
	 * The reggie JVM, destroyed in stop after the container is shut down.
	 */
	Process lookupService;

	/**
	 * Runs the compute service in this JVM; stays null if start fails before creating it, which
	 * stop checks.
	 */
	ServiceContainer container;

	/**
	 * The item exactly as the lookup service answered it, with its serviceID and attribute sets,
	 * which the UI tests read.
	 */
	ServiceItem item;

	ComputeService service;


	/**
	 * The lookup port is picked first because both reggie and the service's locator need it;
	 * startLookupService returns only once reggie answers, and lookup then polls up to 300 × 100
	 * ms = 30 s for the registration.
	 */
	@BeforeAll
	void start() throws Exception {
		int lookupPort = Services.freePort();
		lookupService = Services.startLookupService(dir.toFile(), lookupPort);
		container = Services.startComputeService(dir.toFile(), lookupPort);
		item = Services.lookup(lookupPort);
		service = (ComputeService) item.service;
	}


	@AfterAll
	void stop() {
		if (container != null) {
			container.shutdown();
		}
		lookupService.destroy();
	}


	@Test
	void theLookupServiceHandsOutTheSmartProxyWithItsAttributes() {
		// The smart proxy must carry the Uuid the container gave the service, and the item must
		// carry the container's service ID.
		assertEquals(container.getServiceUuid(), ((ReferentUuid) service).getReferentUuid());
		assertEquals(container.getServiceID(), item.serviceID);
		assertTrue(Arrays.asList(item.attributeSets).contains(new Name("Compute Service")));
	}


	@Test
	void executeReturnsTheResultOrTheTasksException() throws Exception {
		// 7 × 7 = 49 comes back directly; a negative input makes the task throw
		// IllegalArgumentException, which the service returns as the cause of a TaskException.
		assertEquals(49, service.execute(new TestTasks.Square(7)));

		TaskException e = assertThrows(TaskException.class, () -> service.execute(new TestTasks.Square(-1)));
		assertInstanceOf(IllegalArgumentException.class, e.getCause());
	}


	@Test
	void asyncExecuteSendsTheResultAsEvent7880AndAFailureAs7879() throws Exception {
		// The listener is exported before the call so the service can call it back; await(n) waits
		// up to 20 s for the n-th event.
		Services.Events events = new Services.Events();
		TaskControl control = service.execute(new TestTasks.Square(3), events.proxy, 60000);
		RemoteEvent result = events.await(1);
		// The result event's registration object holds 3 × 3 = 9, and a 60000 ms lease must still
		// lie in the future.
		assertEquals(7880, result.getID());
		assertEquals(9, result.getRegistrationObject().get());
		assertTrue(control.getLease().getExpiration() > System.currentTimeMillis());

		// Same listener, so the failure is the second event received, hence await(2).
		service.execute(new TestTasks.Square(-2), events.proxy, 60000);
		RemoteEvent failure = events.await(2);
		assertEquals(7879, failure.getID());
		assertInstanceOf(TaskException.class, failure.getRegistrationObject().get());
	}


	@Test
	void aSpawnedTaskIsCalledThroughItsOwnInterfacesAndControlled() throws Exception {
		// The spawned proxy implements both the task's own Counter interface and TaskControl, so
		// the same object is cast twice; the listener is registered before any call so the event
		// after cancel is not missed.
		Object spawned = service.spawn(new TestTasks.CounterTask(), 60000);
		TestTasks.Counter counter = (TestTasks.Counter) spawned;
		TaskControl control = (TaskControl) spawned;
		Services.Events events = new Services.Events();
		control.registerListener(events.proxy);
		assertEquals(1, counter.next());
		assertEquals(2, counter.next());

		control.suspend();
		assertTrue(counter.isSuspended());
		control.resume();
		assertFalse(counter.isSuspended());

		control.cancel();
		// After cancel the listener's first event must carry 104 and further calls must fail.
		assertEquals(104, events.await(1).getRegistrationObject().get());
		assertGone(counter);
	}


	/**
	 * A call to a task that is gone fails with the service's CouldNotPerformException.
	 */
	static void assertGone(TestTasks.Counter counter) {
		// CouldNotPerformException is not declared by Counter.next, so the dynamic proxy hands it
		// over wrapped in UndeclaredThrowableException.
		UndeclaredThrowableException e = assertThrows(UndeclaredThrowableException.class, () -> counter.next());
		assertInstanceOf(CouldNotPerformException.class, e.getCause());
	}


	@Test
	void aCheckpointableTaskIsCheckpointedAndRestored() throws Exception {
		Object spawned = service.spawn(new TestTasks.CounterTask(), 60000);
		TestTasks.Counter counter = (TestTasks.Counter) spawned;
		TaskControl control = (TaskControl) spawned;

		counter.next();
		// Trace: next gives 1 and checkpoint returns 1; next gives 2; restore goes back to the
		// checkpoint, so the following next gives 2 again instead of 3.
		assertEquals(1, control.checkpoint());
		counter.next();
		control.restore();
		assertEquals(2, counter.next());
		control.cancel();
	}


	@Test
	void aCancelledLeaseEndsItsTaskAndCannotBeRenewed() throws Exception {
		Object spawned = service.spawn(new TestTasks.CounterTask(), 60000);
		Lease lease = ((TaskControl) spawned).getLease();
		// A renewal succeeds while the lease is live; after cancel the service no longer knows the
		// lease, so renew throws UnknownLeaseException and the task is gone.
		lease.renew(30000);
		lease.cancel();

		assertThrows(UnknownLeaseException.class, () -> lease.renew(30000));
		assertGone((TestTasks.Counter) spawned);
	}


	@Test
	void anExpiredLeaseEndsItsTask() throws Exception {
		// The lease lasts 1000 ms; 1 s plus one 10 s watcher interval is 11 s, so sleeping 12.5 s
		// leaves 1.5 s of margin.
		Object spawned = service.spawn(new TestTasks.CounterTask(), 1000);
		assertEquals(1, ((TestTasks.Counter) spawned).next());
		// the lease watcher looks every 10 seconds
		Thread.sleep(12500);
		assertGone((TestTasks.Counter) spawned);
	}


	/**
	 * Returns the unmarshalled factory of the first UIDescriptor with the given role, or null if
	 * the item has none.
	 */
	Object ui(String role) throws Exception {
		for (Object entry : item.attributeSets)
			if (entry instanceof UIDescriptor && ((UIDescriptor) entry).role.equals(role))
				return ((UIDescriptor) entry).factory.get();
		return null;
	}


	/**
	 * Walks the component tree depth first and collects every label's and text area's text, one
	 * per line, so a test can search the whole window at once.
	 */
	static String texts(Container c) {
		StringBuilder found = new StringBuilder();
		for (Component child : c.getComponents()) {
			if (child instanceof JLabel)
				found.append(((JLabel) child).getText()).append('\n');
			if (child instanceof JTextArea)
				found.append(((JTextArea) child).getText()).append('\n');
			if (child instanceof Container)
				found.append(texts((Container) child));
		}
		return found.toString();
	}


	@Test
	void theServiceUIFactoriesBuildTheAdminWindowAndTheAboutDialog() throws Exception {
		// The admin frame must report the enabled state; the about dialog's texts begin with the
		// service name and its description, and clicking every button must close the dialog, so it
		// is no longer displayable.
		ComputeAdminJFrame admin = (ComputeAdminJFrame) ((JFrameFactory) ui(AdminUI.ROLE)).getJFrame(item);
		assertTrue(texts(admin.getContentPane()).contains("Service is ENABLED."));
		admin.dispose();
		JDialog about = ((JDialogFactory) ui(AboutUI.ROLE)).getJDialog(item);
		assertInstanceOf(ComputeServiceAboutUI.class, about);
		assertTrue(texts(about.getContentPane()).startsWith("Compute Service\nExports the JVM"));
		for (Component c : about.getContentPane().getComponents())
			if (c instanceof JButton)
				((JButton) c).doClick();
		assertFalse(about.isDisplayable());
	}


	@Test
	void theMonitorAnswersEachMeasureAndTheRoundTrip() throws Exception {
		// getMonitor returns Object, so the cast is needed; all three measures are asked in one
		// call, the system load is a percentage in 0 to 100, and a round trip of 3 pings gives 3
		// timings.
		ServiceMonitor monitor = (ServiceMonitor) ((Monitoring) service).getMonitor();
		HashMap info = monitor.getDynamicInfo(new String[] {MonitoringKeys.CPU, MonitoringKeys.MEMORY, MonitoringKeys.SYSTEM});
		assertInstanceOf(CpuInfo.class, info.get(MonitoringKeys.CPU));
		assertTrue(((MemoryInfo) info.get(MonitoringKeys.MEMORY)).usedMemory > 0);
		double load = ((SystemInfo) info.get(MonitoringKeys.SYSTEM)).systemLoad;
		assertTrue(load >= 0 && load <= 100);
		assertEquals(3, monitor.getRoundtripTime(3).length);
	}


	@Test
	void aDisabledServiceRefusesTasksUntilEnabledAndListsItsTasks() throws Exception {
		// Disabling is undone in finally because the service is shared: if an assertion failed
		// first, every later test would be refused. Afterwards the service must run tasks again, 2
		// × 2 = 4, and list at least the spawned task.
		ComputeServiceAdmin admin = (ComputeServiceAdmin) ((Administrable) service).getAdmin();
		admin.setEnabled(false);
		try {
			assertFalse(admin.isEnabled());
			assertThrows(CouldNotPerformException.class, () -> service.execute(new TestTasks.Square(2)));
		}
		finally {
			admin.setEnabled(true);
		}
		assertEquals(4, service.execute(new TestTasks.Square(2)));
		TaskControl control = (TaskControl) service.spawn(new TestTasks.CounterTask(), 60000);
		assertTrue(admin.getTaskInformation().length >= 1);
		control.cancel();
	}


	@Test
	void theLoggingPanelShowsTheLogTheServiceSends() throws Exception {
		// The panel listens on the loopback address; startLogging makes the service send its log
		// to that port. The log line is polled up to 100 × 100 ms = 10 s because it arrives
		// asynchronously.
		LoggingPanel panel = new LoggingPanel();
		panel.setLocalhost(InetAddress.getLoopbackAddress());
		assertTrue(panel.start());
		((ServiceMonitor) ((Monitoring) service).getMonitor()).startLogging("127.0.0.1", panel.getLocalPort());
		service.execute(new TestTasks.Square(5));
		for (int i = 0; i < 100 && !texts(panel).contains("NEW TASK received"); i++)
			Thread.sleep(100);
		assertTrue(texts(panel).contains("NEW TASK received"));
		assertTrue(panel.stop());
	}
}
