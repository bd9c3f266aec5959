/*
 * Tests TrustChecker, which receives discovery events and hands them on to its listeners. Items
 * whose proxy passes trust verification arrive wrapped in TrustedServiceDiscoveryEvent, and the
 * others come as plain events. A listener added late is first sent one event for each service
 * still present. ServiceTreeModel and ServiceMonitorDialog are checked on top of the checker. The
 * tree model applies its changes on the Swing event thread, so the tests run an empty
 * invokeAndWait before reading the tree.
 */
package hu.lanlerex.irt.jgrid.browser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hu.lanlerex.irt.jgrid.browser.monitor.MonitoringThread;

import java.awt.event.WindowEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import net.jini.admin.Administrable;
import net.jini.admin.JoinAdmin;
import net.jini.core.constraint.InvocationConstraints;
import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.lookup.ServiceDiscoveryEvent;
import net.jini.lookup.ServiceDiscoveryListener;
import net.jini.lookup.entry.Name;

import org.junit.jupiter.api.Test;

/**
 * The trust verification and event replay of TrustChecker, and the service tree and the service
 * monitor built on it.
 */
class TrustCheckerTest {

	/**
	 * Keeps only the added events, in arrival order, since the tests check nothing else.
	 */
	static class Recorder implements ServiceDiscoveryListener {
		final List<ServiceDiscoveryEvent> added = new ArrayList<ServiceDiscoveryEvent>();

		public void serviceAdded(ServiceDiscoveryEvent ev) {
			added.add(ev);
		}

		public void serviceRemoved(ServiceDiscoveryEvent ev) {
		}

		public void serviceChanged(ServiceDiscoveryEvent ev) {
		}
	}


	/**
	 * Both halves of the ServiceID are the given id, so two items built with the same id share a
	 * ServiceID, as the moving service below needs.
	 */
	static ServiceItem item(long id, Object proxy, String name) {
		return new ServiceItem(new ServiceID(id, id), proxy, new Entry[] {new Name(name)});
	}


	@Test
	void onlyVerifiedProxiesComeAsTrustedAndNewListenersLearnEachServiceOnce() throws Exception {
		// The checker is built with both arguments null; the tests call its listener methods
		// directly.
		TrustChecker checker = new TrustChecker(null, null);
		Recorder early = new Recorder();
		checker.addListener(early);
		// constraints are trusted by River's ConstraintTrustVerifier; a plain object by nothing
		ServiceItem trusted = item(1, InvocationConstraints.EMPTY, "trusted");
		ServiceItem untrusted = item(2, new BrowserTest.TestService(), "untrusted");
		ServiceItem gone = item(3, new BrowserTest.TestService(), "gone");
		checker.serviceAdded(new ServiceDiscoveryEvent(this, null, trusted));
		checker.serviceAdded(new ServiceDiscoveryEvent(this, null, untrusted));
		checker.serviceAdded(new ServiceDiscoveryEvent(this, null, gone));
		// The removal comes before the late listener is added, so the events sent to that listener
		// must leave this service out: 2 events, not 3.
		checker.serviceRemoved(new ServiceDiscoveryEvent(this, gone, null));

		// Events reach the early listener in call order: the trusted item first as a trusted
		// event, then the untrusted one as a plain event.
		assertInstanceOf(TrustChecker.TrustedServiceDiscoveryEvent.class, early.added.get(0));
		assertFalse(early.added.get(1) instanceof TrustChecker.TrustedServiceDiscoveryEvent);

		Recorder late = new Recorder();
		checker.addListener(late);
		// The events sent to a new listener keep the order of addition: trusted, then untrusted.
		assertEquals(2, late.added.size());
		assertInstanceOf(TrustChecker.TrustedServiceDiscoveryEvent.class, late.added.get(0));
		assertEquals(untrusted.serviceID, late.added.get(1).getPostEventServiceItem().serviceID);
	}


	@Test
	void theServiceTreeCountsTheServicesOfAGroupAndMarksTheUntrusted() throws Exception {
		TrustChecker checker = new TrustChecker(null, null);
		// The model is given the checker, and the events below reach the model only through it.
		ServiceTreeModel model = new ServiceTreeModel(checker);
		checker.serviceAdded(new ServiceDiscoveryEvent(this, null, item(1, InvocationConstraints.EMPTY, "a")));
		checker.serviceAdded(new ServiceDiscoveryEvent(this, null, item(2, new BrowserTest.TestService(), "b")));
		// Runs nothing; it returns once every update the model queued earlier on the event thread
		// has run.
		SwingUtilities.invokeAndWait(() -> {
		});

		// Neither proxy is Administrable, so both land in one group whose label carries the count
		// of its services.
		assertEquals("<NOT ADMINISTRABLE> (2)", model.getChild(model.getRoot(), 0).toString());
		List services = model.getServiceNodeList("<NOT ADMINISTRABLE> (2)");
		assertEquals(2, services.size());
		assertTrue(((ServiceNodeObject) services.get(0)).isTrusted());
		assertFalse(((ServiceNodeObject) services.get(1)).isTrusted());
	}


	@Test
	void aServiceThatChangesItsGroupMovesThereTrustedAndLeavesTheTreeWhenRemoved() throws Exception {
		String[][] groups = {{"a"}};
		// getAdmin returns the proxy itself, and getLookupGroups reads groups[0] on each call, so
		// replacing that array changes the groups the service reports. Every other method returns
		// null.
		Object proxy = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {Administrable.class, JoinAdmin.class},
				(p, m, args) -> m.getName().equals("getAdmin") ? p : m.getName().equals("getLookupGroups") ? groups[0] : null);
		ServiceItem before = item(1, proxy, "moving"), after = item(1, proxy, "moved");
		// No checker here, so the test hands the model its events directly.
		ServiceTreeModel model = new ServiceTreeModel(null);
		// the change comes while the event thread is busy, before the service's insertion has run
		CountDownLatch busy = new CountDownLatch(1);
		// Blocks the event thread until countDown, so the insertion queued by serviceAdded and the
		// change both wait behind this task.
		SwingUtilities.invokeLater(() -> {
			try {
				busy.await();
			} catch (InterruptedException e) {
			}
		});
		model.serviceAdded(new TrustChecker.TrustedServiceDiscoveryEvent(this, null, before));
		// The service now reports group "b", before the change event arrives.
		groups[0] = new String[] {"b"};
		model.serviceChanged(new TrustChecker.TrustedServiceDiscoveryEvent(this, before, after));
		busy.countDown();
		SwingUtilities.invokeAndWait(() -> {
		});

		// The service shows in group "b" alone, and no empty group "a" is left at the root.
		assertEquals(1, model.getChildCount(model.getRoot()));
		DefaultMutableTreeNode group = (DefaultMutableTreeNode) model.getChild(model.getRoot(), 0);
		assertEquals("b (1)", group.toString());
		assertTrue(((ServiceNodeObject) ((DefaultMutableTreeNode) group.getChildAt(0)).getUserObject()).isTrusted());
		// A removal is a plain event whose pre-event item is the service as last changed.
		model.serviceRemoved(new ServiceDiscoveryEvent(this, after, null));
		SwingUtilities.invokeAndWait(() -> {
		});
		assertEquals(0, model.getChildCount(model.getRoot()));
	}


	@Test
	void theServiceMonitorPollsWhenShownAgainAfterItWasClosed() throws Exception {
		ServiceMonitorDialog dialog = new ServiceMonitorDialog(new TrustChecker(null, null));
		// The monitoring thread is a private field, so it is read by reflection.
		Field thread = ServiceMonitorDialog.class.getDeclaredField("monitoringThread");
		thread.setAccessible(true);
		MonitoringThread monitoring = (MonitoringThread) thread.get(dialog);
		// the window events as the window system sends them: a hidden dialog shown again is only
		// activated
		dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_OPENED));
		// Opening the dialog starts polling, and closing it stops polling.
		assertTrue(monitoring.isActive());
		dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
		assertFalse(monitoring.isActive());
		dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_ACTIVATED));
		// The activation alone must start polling again.
		assertTrue(monitoring.isActive());
		dialog.dispose();
	}
}
