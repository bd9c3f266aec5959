/*
 * Drives the whole browser end to end. Before any test, it starts a lookup service in a separate
 * JVM, registers a test service that has a UI descriptor, starts a sign-in service container bound
 * to that lookup service, and launches the browser through its main method, keeping the frame. The
 * ordered tests then act on that one frame and its shared state, so each relies on what earlier
 * ones left: the lookup service is located at order 2 and its locator is removed only at order 20.
 * Modal dialogs are answered from the test thread by polling the open windows with await and
 * pressing their buttons on the event thread. The remaining tests build panels, plugins and
 * consoles directly, some backed by dynamic proxies that implement the remote interfaces.
 */
package hu.lanlerex.irt.jgrid.browser;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hu.lanlerex.irt.jgrid.browser.event.AgregateEventListener;
import hu.lanlerex.irt.jgrid.browser.plugin.BrowserContext;
import hu.lanlerex.irt.jgrid.browser.plugin.Console;
import hu.lanlerex.irt.jgrid.browser.plugin.Plugin;
import hu.lanlerex.irt.jgrid.browser.plugin.hello.HelloPlugin;
import hu.lanlerex.irt.jgrid.browser.plugin.impl.ConsoleFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.MarshalledObject;
import java.rmi.RemoteException;
import java.rmi.server.ExportException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import jgrid.core.ServiceContainer;
import jgrid.core.discovery.GapAccessModule;
import jgrid.core.discovery.PeriodicLookup;

import net.jini.admin.Administrable;
import net.jini.admin.JoinAdmin;
import net.jini.config.Configuration;
import net.jini.config.ConfigurationProvider;
import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;
import net.jini.core.event.RemoteEvent;
import net.jini.core.lease.Lease;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.discovery.LookupDiscoveryManager;
import net.jini.lookup.ServiceDiscoveryEvent;
import net.jini.lookup.entry.Name;
import net.jini.lookup.entry.UIDescriptor;
import net.jini.lookup.ui.MainUI;
import net.jini.lookup.ui.attribute.Locales;
import net.jini.lookup.ui.attribute.UIFactoryTypes;
import net.jini.lookup.ui.factory.JFrameFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The browser as its main starts it (under a display), browsing a lookup service that the test
 * starts and follows by its Locator bar.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
@Timeout(60)
class BrowserTest {

	@TempDir
	static Path home;

	/**
	 * The lookup service process that every browsing test uses. Its port feeds the locators of the
	 * browser, the sign-in container and the GAP module.
	 */
	LookupService lookup;

	MainFrame frame;

	/**
	 * Assigned by the registrar when the test service is registered, then used to pick that
	 * service out of the browser's trees.
	 */
	ServiceID serviceID;

	/**
	 * Kept only so that stop() can shut it down.
	 */
	ServiceContainer signIn;


	/**
	 * The proxy of the test service; its UI is a frame named after it.
	 */
	static class TestService implements Serializable {
		private static final long serialVersionUID = 1L;
	}


	/**
	 * The UI factory marshalled into the test service's UIDescriptor. The main-UI test recognises
	 * the opened window by the title given here.
	 */
	static class TestUIFactory implements JFrameFactory, Serializable {
		private static final long serialVersionUID = 1L;

		public JFrame getJFrame(Object roleObject) {
			return new JFrame("Test Service UI");
		}
	}


	/**
	 * Runs once per instance, possible because of the PER_CLASS lifecycle. Every field it fills is
	 * read by later tests.
	 */
	@BeforeAll
	void start() throws Exception {
		// Set before the browser starts, so anything it resolves against user.home lands in the
		// temporary folder and not in the real home.
		System.setProperty("user.home", home.toString());
		lookup = new LookupService(home.toFile());
		// its factory types come second among its attributes (the descriptor orders them by hash)
		UIDescriptor ui = new UIDescriptor(MainUI.ROLE, JFrameFactory.TOOLKIT,
				new HashSet(Arrays.asList(new Locales(Collections.singleton(Locale.GERMAN)), new UIFactoryTypes(Collections.singleton(JFrameFactory.TYPE_NAME)))),
				new MarshalledObject(new TestUIFactory()));
		// The null service ID asks the registrar to assign one, which is read back from the
		// registration.
		serviceID = lookup.registrar().register(
				new ServiceItem(null, new TestService(), new Entry[] {new Name("Test Service"), ui}), Lease.FOREVER).getServiceID();
		// Configures no groups and one locator pointing at the test lookup service, so the sign-in
		// service registers only there, where the login test finds it in the service tree.
		signIn = new ServiceContainer(ConfigurationProvider.getInstance(new String[] {"stubs/signin/config/signin.config",
				"jgrid.core.ServiceContainer.groups=new String[] {}",
				"jgrid.core.ServiceContainer.locators=new net.jini.core.discovery.LookupLocator[] {"
						+ "new net.jini.core.discovery.LookupLocator(\"jini://localhost:" + lookup.port + "\")}"}));
		// Starts the browser exactly as its command line would. The frame is then read from the
		// static MainFrame.instance that main leaves set.
		MainFrame.main(new String[] {"003_browser/config/browser.config", "keepconsole"});
		frame = MainFrame.instance;
	}


	@AfterAll
	void stop() {
		// Shuts down the sign-in container first, while the lookup service it registered with is
		// still running.
		signIn.shutdown();
		lookup.process.destroy();
	}


	/**
	 * Polls the condition up to 200 times, 100 ms apart, so about 20 seconds in all. It returns
	 * the first result that is neither null nor Boolean.FALSE, so a condition returning true
	 * yields TRUE and assertNotNull passes. It returns null on timeout, and an exception from the
	 * condition ends the wait at once.
	 */
	static <T> T await(Callable<T> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			T result = condition.call();
			if (result != null && !Boolean.FALSE.equals(result))
				return result;
			Thread.sleep(100);
		}
		return null;
	}


	/**
	 * Walks the tree depth first and includes matches at any nesting, in component order. Callers
	 * that take get(0) therefore get the first match in that order.
	 */
	static <T extends Component> List<T> find(Container c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				found.addAll(find((Container) child, type));
		}
		return found;
	}


	/**
	 * Returns the first button in find order whose text equals the given text, or null if there is
	 * none. The text must be non-null.
	 */
	static AbstractButton button(Container c, String text) {
		for (AbstractButton b : find(c, AbstractButton.class))
			if (text.equals(b.getText()))
				return b;
		return null;
	}


	/**
	 * Answers the dialog that shows up next: types the text, if any, and presses its button.
	 */
	static String answerDialog(String text, String buttonText) throws Exception {
		// Waits for a showing dialog that holds a button with the wanted text. Matching by button
		// rather than by title works for option panes whose titles vary.
		Window dialog = await(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof java.awt.Dialog && button(w, buttonText) != null)
					return w;
			return null;
		});
		assertNotNull(dialog, "no dialog with " + buttonText);
		List<JTextField> fields = find(dialog, JTextField.class);
		// Records the text the dialog showed before typing, so callers can check a prefilled
		// value, such as "before" in the attribute test.
		String shown = fields.isEmpty() ? null : fields.get(0).getText();
		// Typing and clicking happen on the event thread. With a non-null text, the dialog must
		// contain a text field or get(0) throws.
		SwingUtilities.invokeAndWait(() -> {
			if (text != null)
				fields.get(0).setText(text);
			button(dialog, buttonText).doClick();
		});
		return shown;
	}


	/**
	 * Returns the first combo box in the content pane that is not the locator combo. This is taken
	 * to be the group bar's combo.
	 */
	JComboBox groupCombo() {
		for (JComboBox c : find(frame.getContentPane(), JComboBox.class))
			if (c != frame.getLocatorComboBox())
				return c;
		return null;
	}


	/**
	 * Returns null until the browser lists the test service, so it can be polled with await and
	 * also used to check that the service is gone.
	 */
	ServiceTreeModel.ServiceObject testService() {
		for (Object o : frame.serviceTreePanel.serviceTreeModel.getServiceNodeList(null))
			if (((ServiceTreeModel.ServiceObject) o).getServiceItem().serviceID.equals(serviceID))
				return (ServiceTreeModel.ServiceObject) o;
		return null;
	}


	@Test
	@Order(1)
	void startShowsTheTabsAndTheLogPane() throws Exception {
		assertTrue(frame.isShowing());
		List<String> tabs = new ArrayList<String>();
		for (JTabbedPane pane : find(frame.getContentPane(), JTabbedPane.class))
			for (int i = 0; i < pane.getTabCount(); i++)
				tabs.add(pane.getTitleAt(i));
		// Checks only that these titles are present somewhere among all the tabbed panes, not
		// their order or which pane holds them.
		assertTrue(tabs.containsAll(Arrays.asList("Services", "Views", "Registrars", "Log", "StdOut", "StdErr", "All")), tabs.toString());
	}


	@Test
	@Order(2)
	void locatorGoFindsTheLookupServiceAndItsServices() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			frame.getLocatorComboBox().setSelectedItem("localhost:" + lookup.port);
			frame.LocatorGoButtonActionPerformed(null);
		});
		assertEquals("jini://localhost:" + lookup.port, frame.getLocatorComboBox().getEditor().getItem());
		assertNotNull(await(() -> frame.lookupTreePanel.lookupTreeModel.getRegistrar("localhost", lookup.port)));
		// a lookup service in no group is shown under <NO GROUPS>, over plain TCP untrusted
		boolean listed = false;
		// Uses |= so the list may hold other registrars. Only a registrar on the test port that is
		// not trusted makes the check pass.
		for (Object o : frame.lookupTreePanel.lookupTreeModel.getServiceNodeList("<NO GROUPS>"))
			listed |= ((LookupTreeModel.RegistrarObject) o).getPort() == lookup.port && !((ServiceNodeObject) o).isTrusted();
		assertTrue(listed);
		assertNotNull(await(() -> testService()));
		// the test service has no admin: it is shown in the group of its kind
		assertTrue(frame.serviceTreePanel.serviceTreeModel.getServiceNodeList("<NOT ADMINISTRABLE>").contains(testService()));
		// ServiceID.toString gives the UUID form, so split("-")[0] is its first group of hex
		// digits, which the browser appends to the Name.
		assertEquals("Test Service (" + serviceID.toString().split("-")[0] + ")", testService().toString());
	}


	@Test
	@Order(3)
	void theServicesMainUIOpens() throws Exception {
		ServiceItem item = testService().getServiceItem();
		SwingUtilities.invokeAndWait(() -> frame.serviceFire(item));
		assertNotNull(await(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JFrame && "Test Service UI".equals(((JFrame) w).getTitle()) && w.isShowing())
					return w;
			return null;
		}));
	}


	@Test
	@Order(4)
	void theRegistrarsAttributeIsEditedOnTheLookupService() throws Exception {
		ServiceRegistrar registrar = lookup.registrar();
		JoinAdmin admin = (JoinAdmin) ((Administrable) registrar).getAdmin();
		admin.addLookupAttributes(new Entry[] {new Name("before")});
		// Built from the registrar and its current attributes, including the Name added just
		// above. The panel is made outside the browser's trees.
		ServiceItem item = new ServiceItem(registrar.getServiceID(), registrar, admin.getLookupAttributes());
		AttributeTreePanel panel = new AttributeTreePanel(item);
		ObjectNode name = null;
		for (int i = 0; i < panel.root.getChildCount(); i++)
			if (((ObjectNode) panel.root.getChildAt(i)).getObject() instanceof Name)
				name = (ObjectNode) panel.root.getChildAt(i).getChildAt(0);
		final ObjectNode field = name;
		assertTrue(field.isEditable() && field.isControllable());
		// editField shows a modal input dialog and blocks until it is answered, so it runs on its
		// own thread while answerDialog answers it from here.
		new Thread(() -> panel.editField(field)).start();
		assertEquals("before", answerDialog("after", "OK"));
		// The edit reaches the lookup service asynchronously, so the new attribute is polled for
		// rather than checked once.
		assertNotNull(await(() -> Arrays.asList(admin.getLookupAttributes()).contains(new Name("after"))));
	}


	@Test
	@Order(5)
	void theAdminDialogAddsAGroupToTheService() throws Exception {
		// Waits for the registrar on the test port to be listed, since the lookup tree may still
		// be filling.
		LookupTreeModel.RegistrarObject ro = (LookupTreeModel.RegistrarObject) await(() -> {
			for (Object o : frame.lookupTreePanel.lookupTreeModel.getServiceNodeList(null))
				if (((LookupTreeModel.RegistrarObject) o).getPort() == lookup.port)
					return o;
			return null;
		});
		assertTrue(frame.isJoinAdministrable(ro.getServiceItem()));
		ServiceAdminDialog[] dialog = new ServiceAdminDialog[1];
		SwingUtilities.invokeAndWait(() -> {
			// Built and driven without being shown. The loop below finds the groups panel by its
			// shape and presses its Add button.
			dialog[0] = new ServiceAdminDialog(ro, frame, false);
			// the groups panel: one name field and its Add button
			for (JTextField field : find(dialog[0].getContentPane(), JTextField.class)) {
				Container panel = field.getParent();
				if (find(panel, JTextField.class).size() == 1 && button(panel, "Add") != null) {
					field.setText("lab");
					button(panel, "Add").doClick();
				}
			}
			dialog[0].dispose();
		});
		JoinAdmin admin = (JoinAdmin) ((Administrable) lookup.registrar()).getAdmin();
		// Checked on the lookup service's own admin, not in the dialog, so the change must have
		// reached the remote side.
		assertTrue(Arrays.asList(admin.getLookupGroups()).contains("lab"));
	}


	@Test
	@Order(6)
	void groupBarAndToolbarSetTheDiscoveredGroups() throws Exception {
		LookupDiscoveryManager ldm = (LookupDiscoveryManager) MainFrame.serviceDiscoveryManager.getDiscoveryManager();
		// This toolbar button leaves discovery with no groups, an empty array, which finds no
		// lookup services by group.
		SwingUtilities.invokeAndWait(() -> frame.ToolButton1bActionPerformed(null));
		assertArrayEquals(new String[0], ldm.getGroups());
		SwingUtilities.invokeAndWait(() -> {
			groupCombo().setSelectedItem("public");
			frame.GroupsAddButtonActionPerformed(null);
		});
		// Adding "public" sets the group that Jini names with the empty string.
		assertArrayEquals(new String[] {""}, ldm.getGroups());
		SwingUtilities.invokeAndWait(() -> {
			groupCombo().setSelectedItem("public");
			frame.GroupsRemoveButtonActionPerformed(null);
		});
		assertArrayEquals(new String[0], ldm.getGroups());
		SwingUtilities.invokeAndWait(() -> frame.ToolButton1aActionPerformed(null));
		// This toolbar button sets null, which in Jini discovery means all groups.
		assertNull(ldm.getGroups());
	}


	@Test
	@Order(7)
	void optionsAreSavedToTheBrowserConfig() throws Exception {
		Properties config = new Properties();
		File file = new File(home.toFile(), ".browserconfig");
		// invokeLater because setVisible blocks on a modal dialog. answerDialog then presses its
		// OK, which writes the config file.
		SwingUtilities.invokeLater(() -> new OptionsDialog(frame, true, config, file).setVisible(true));
		answerDialog(null, "OK");
		assertTrue(file.exists());
		Properties saved = new Properties();
		try (FileInputStream in = new FileInputStream(file)) {
			saved.load(in);
		}
		assertFalse(saved.isEmpty());
	}


	@Test
	@Order(8)
	void aLocalViewListsItsServicesToPluginsAndIsEditedSavedAndRemoved() throws Exception {
		// Builds the data that the view editor would produce: a local-range OR view with one part
		// matching the Name of the test service.
		ViewData view = new ViewData(ViewData.OR);
		view.setDescription("Named");
		view.setRange(ViewData.RANGE_LOCAL);
		SubviewData part = new SubviewData("by name");
		part.addAttribute(new Name("Test Service"));
		view.addBranch(part);
		ViewTreeModel model = frame.viewTreePanel.viewTreeModel;
		// as the view editor leaves it: added, then changed
		SwingUtilities.invokeAndWait(() -> {
			model.addView(view);
			model.viewChanged(view);
		});
		BrowserContext context = frame.new BrowserContextImpl();
		// The model fills the view asynchronously, so the count of one is polled before the
		// service is compared.
		assertNotNull(await(() -> context.getServicesByView("Named").length == 1));
		assertEquals(serviceID, context.getServicesByView("Named")[0].serviceID);
		assertTrue(Arrays.asList(context.getViewNames()).contains("Named"));
		// found by the GAP module too, the service stays in the local view
		for (Object o : model.getServiceNodeList((String) null))
			((ViewTreeModel.ServiceObject) o).setDiscoveryOrigin(ViewTreeModel.ServiceObject.RANGE_BOTH);
		SwingUtilities.invokeAndWait(() -> model.viewChanged(view));
		assertEquals(1, context.getServicesByView("Named").length);

		// restored, the view lists the service already known at once
		model.saveData();
		// A checker fed one discovery event, so the reloaded model already knows the test service
		// when it reads the saved views.
		TrustChecker known = new TrustChecker(null, null);
		known.serviceAdded(new ServiceDiscoveryEvent(this, null, testService().getServiceItem()));
		ViewTreeModel saved = new ViewTreeModel(known, null);
		// An empty invokeAndWait returns only after the event-thread work queued before it has
		// run, here whatever the new model posted.
		SwingUtilities.invokeAndWait(() -> {
		});
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < saved.getChildCount(saved.getRoot()); i++)
			names.add(saved.getChild(saved.getRoot(), i) + " " + saved.getChildCount(saved.getChild(saved.getRoot(), i)));
		assertTrue(names.contains("Named 1"), names.toString());

		// Removing the view must also drop it from the plugin context, which then returns an empty
		// array for the name.
		SwingUtilities.invokeAndWait(() -> model.removeView(view));
		assertEquals(0, context.getServicesByView("Named").length);
	}


	@Test
	@Order(9)
	void aPeriodicLookupOfTheGapModuleFindsAServiceRegisteredAfterItStarted() throws Exception {
		// A GAP module of its own, on a locator for the test lookup service, independent of the
		// browser's discovery.
		GapAccessModule gap = new GapAccessModule(ConfigurationProvider.getInstance(new String[] {"-",
				"jgrid.core.discovery.GapAccessModule.locators=new net.jini.core.discovery.LookupLocator[] {"
						+ "new net.jini.core.discovery.LookupLocator(\"jini://localhost:" + lookup.port + "\")}"}));
		List<ServiceItem> found = Collections.synchronizedList(new ArrayList<ServiceItem>());
		PeriodicLookup lookupOfNamed = gap.createPeriodicLookup(new ServiceTemplate(null, null, new Entry[] {new Name("Late")}),
				null, Integer.MAX_VALUE, Integer.MAX_VALUE, 300);
		lookupOfNamed.addListener(new TrustCheckerTest.Recorder() {
			public void serviceAdded(ServiceDiscoveryEvent ev) {
				found.add(ev.getPostEventServiceItem());
			}
		});
		gap.startPeriodicLookups();
		// Lets the periodic lookups run with nothing yet registered under the Name "Late", so the
		// later find comes from a lookup after the start.
		Thread.sleep(600);
		assertTrue(found.isEmpty());
		lookup.registrar().register(new ServiceItem(null, new TestService(), new Entry[] {new Name("Late")}), Lease.FOREVER);
		// The Recorder's serviceAdded is overridden to collect items, and exactly one arrival is
		// waited for after the late registration.
		assertNotNull(await(() -> found.size() == 1));
		lookupOfNamed.terminate();
	}


	@Test
	@Order(10)
	void loginThroughTheSignInServiceIsRefusedWithAWrongPasswordAndAcceptedWithTheRight() throws Exception {
		// The sign-in service appears in the browser's tree only after it has registered with the
		// lookup service, hence the polling.
		ServiceItem signInItem = await(() -> {
			for (Object o : frame.serviceTreePanel.serviceTreeModel.getServiceNodeList(null))
				if (((ServiceNodeObject) o).getServiceItem().serviceID.equals(signIn.getServiceID()))
					return ((ServiceNodeObject) o).getServiceItem();
			return null;
		});
		SwingUtilities.invokeAndWait(() -> frame.setAuthenticationService(signInItem));
		AbstractButton login = frame.jLoginButton;
		assertTrue(login.isEnabled());

		// invokeLater because the click opens a modal login dialog. answerLogin fills it, and the
		// following OK closes the message that reports the result.
		SwingUtilities.invokeLater(login::doClick);
		answerLogin("guest", "wrong");
		answerDialog(null, "OK");
		assertFalse(frame.getTitle().contains("logged in"));

		// The button is polled until it is enabled again before the second attempt.
		assertNotNull(await(() -> login.isEnabled()));
		SwingUtilities.invokeLater(login::doClick);
		answerLogin("guest", "guest");
		answerDialog(null, "OK");
		assertEquals("JGrid Service Browser - logged in as guest", frame.getTitle());
	}


	/**
	 * Types the name and the password into the login dialog and presses OK.
	 */
	static void answerLogin(String user, String password) throws Exception {
		// The login dialog is told apart from other dialogs by its single password field. Its
		// first text field in find order is taken as the user name.
		Window dialog = await(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof java.awt.Dialog && find(w, JPasswordField.class).size() == 1)
					return w;
			return null;
		});
		SwingUtilities.invokeAndWait(() -> {
			find(dialog, JTextField.class).get(0).setText(user);
			find(dialog, JPasswordField.class).get(0).setText(password);
			button(dialog, "OK").doClick();
		});
	}


	@Test
	@Order(11)
	void theEventListenerOfPluginsIsExportedAgainAfterAFailedExport() throws Exception {
		// Both static fields are read, nulled and restored in the finally block, because the
		// running browser holds the shared listener and exporter, and later code must see them
		// unchanged.
		Field instance = AgregateEventListener.class.getDeclaredField("instance");
		Field exporter = AgregateEventListener.class.getDeclaredField("exporter");
		instance.setAccessible(true);
		exporter.setAccessible(true);
		Object shared = instance.get(null), sharedExporter = exporter.get(null);
		instance.set(null, null);
		exporter.set(null, null);
		// An open ServerSocket keeps the port busy, so an exporter configured on that port must
		// fail with ExportException.
		try (ServerSocket busy = new ServerSocket(0)) {
			Configuration config = ConfigurationProvider.getInstance(new String[] {"-",
					"hu.lanlerex.irt.jgrid.browser.event.AgregateEventListener.exporter=new net.jini.jeri.BasicJeriExporter("
							+ "net.jini.jeri.tcp.TcpServerEndpoint.getInstance(" + busy.getLocalPort() + "), new net.jini.jeri.BasicILFactory())"});
			assertThrows(ExportException.class, () -> AgregateEventListener.getInstance(config));
			// With the port freed, a second getInstance must export anew rather than keep a failed
			// state, and the registered callback must get the notification.
			busy.close();
			List<RemoteEvent> got = new ArrayList<RemoteEvent>();
			AgregateEventListener events = AgregateEventListener.getInstance(config);
			events.register(got::add).notify(new RemoteEvent("test", 1, 1, null));
			assertEquals(1, got.size());
			events.terminate(true);
		} finally {
			instance.set(null, shared);
			exporter.set(null, sharedExporter);
		}
	}


	@Test
	@Order(12)
	void theAdminDialogTellsOfRemoteFailuresAndKeepsALocatorItCannotReplace() throws Exception {
		List<LookupLocator> locators = new ArrayList<LookupLocator>(Arrays.asList(new LookupLocator("localhost", 4161)));
		String[] failing = {"getAdmin"};
		// failing[0] names the one method that throws RemoteException; the others answer from the
		// locators list. getAdmin returns the proxy itself, so it also serves as its own
		// JoinAdmin.
		Object service = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {Administrable.class, JoinAdmin.class}, (proxy, m, args) -> {
			if (m.getName().equals(failing[0]))
				throw new RemoteException("unreachable");
			if (m.getName().equals("getAdmin"))
				return proxy;
			if (m.getName().equals("getLookupLocators"))
				return locators.toArray(new LookupLocator[0]);
			if (m.getName().equals("addLookupLocators"))
				locators.addAll(Arrays.asList((LookupLocator[]) args[0]));
			if (m.getName().equals("removeLookupLocators"))
				locators.removeAll(Arrays.asList((LookupLocator[]) args[0]));
			// Gives an empty group array so the dialog can fill its group panel. The other calls
			// return null, which suits the void mutators.
			return m.getName().equals("getLookupGroups") ? new String[0] : null;
		});
		// A node built outside the model's listing, with a fixed ID, wrapping the proxy service.
		ServiceNodeObject node = frame.serviceTreePanel.serviceTreeModel.new ServiceObject(new ServiceItem(new ServiceID(7, 7), service, new Entry[0]));
		// an admin that can't be reached: its error is shown and the dialog does not open
		ServiceAdminDialog[] dialog = new ServiceAdminDialog[1];
		// invokeLater because the failing getAdmin makes the dialog show a modal error. After OK,
		// the empty invokeAndWait lets the event thread finish, so dialog[0] is assigned before it
		// is checked.
		SwingUtilities.invokeLater(() -> (dialog[0] = new ServiceAdminDialog(node, frame, false)).setVisible(true));
		answerDialog(null, "OK");
		SwingUtilities.invokeAndWait(() -> {
		});
		assertNotNull(dialog[0]);
		assertFalse(dialog[0].isShowing());

		// Modify with a port that is no number keeps the locator
		failing[0] = null;
		SwingUtilities.invokeAndWait(() -> dialog[0] = new ServiceAdminDialog(node, frame, false));
		Container panel = button(dialog[0], "Modify").getParent();
		String[] typed = {"x"};
		// Selects the first locator, types the host and the port held in typed[0], then presses
		// Modify. The same steps run twice with different ports.
		Runnable modify = () -> {
			find(panel, JList.class).get(0).setSelectedIndex(0);
			find(panel, JTextField.class).get(0).setText("localhost");
			find(panel, JTextField.class).get(1).setText(typed[0]);
			button(panel, "Modify").doClick();
		};
		SwingUtilities.invokeAndWait(modify);
		// "x" is not a number, so the locator list must be exactly as before: no removal happened
		// without an addition.
		assertEquals(Arrays.asList(new LookupLocator("localhost", 4161)), locators);
		// a Modify that the service refuses is told
		failing[0] = "addLookupLocators";
		typed[0] = "4162";
		// invokeLater because the refused addLookupLocators makes Modify show a modal error, which
		// answerDialog then closes.
		SwingUtilities.invokeLater(modify);
		answerDialog(null, "OK");
		SwingUtilities.invokeAndWait(dialog[0]::dispose);
	}


	/**
	 * Ordered after the earlier tests that need the lookup service. Removing its locator must drop
	 * both the registrar and the services found through it.
	 */
	@Test
	@Order(20)
	void locatorRemoveDropsTheLookupServiceAndItsServices() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			frame.getLocatorComboBox().setSelectedItem("jini://localhost:" + lookup.port);
			frame.LocatorRemoveButtonActionPerformed(null);
		});
		assertNotNull(await(() -> frame.lookupTreePanel.lookupTreeModel.getRegistrar("localhost", lookup.port) == null));
		assertNotNull(await(() -> testService() == null));
	}


	/**
	 * Saves the log pane's text through its popup menu to the file, as chosen in the file chooser.
	 */
	static void saveLog(LogTabbedPane.PopupMenu menu, File file) throws Exception {
		// invokeLater because the save action opens a modal file chooser, which is then found by
		// polling the showing windows.
		SwingUtilities.invokeLater(() -> menu.actionPerformed(new ActionEvent(menu, 0, "saveLog")));
		JFileChooser chooser = await(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && !find(w, JFileChooser.class).isEmpty())
					return find(w, JFileChooser.class).get(0);
			return null;
		});
		SwingUtilities.invokeAndWait(() -> {
			// approveSelection acts as pressing Save, handing the chosen file back to the menu's
			// action.
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}


	@Test
	@Order(21)
	void theLogPaneShowsAPlainMessageAsItIsAndSavesOnlyWhereItMayAndReportsAFailure() throws Exception {
		// The pane of the BROWSER tab is picked by its index among the text panes of the log
		// component.
		JTextPane log = find(LogTabbedPane.getInstance(), JTextPane.class).get(LogTabbedPane.BROWSER);
		// The message contains an unclosed brace, which a MessageFormat pattern could not use. The
		// log must show the raw text.
		new BrowserLogHandler(LogTabbedPane.getInstance()).publish(new LogRecord(Level.INFO, "Can't parse {x"));
		assertNotNull(await(() -> log.getText().contains("Can't parse {x")));

		LogTabbedPane.PopupMenu menu = null;
		for (MouseListener l : log.getMouseListeners())
			if (l instanceof LogTabbedPane.LogMouseAdapter)
				menu = ((LogTabbedPane.LogMouseAdapter) l).menu;
		// Set by hand because the menu is triggered here directly rather than by a mouse click on
		// the pane.
		menu.setInvoker(log);
		File saved = new File(home.toFile(), "saved.log");
		Files.writeString(saved.toPath(), "old");
		// the overwrite question closed unanswered
		saveLog(menu, saved);
		Window question = await(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && button(w, "Yes") != null)
					return w;
			return null;
		});
		// Closing the window leaves the overwrite question with no answer, and the file must keep
		// "old".
		SwingUtilities.invokeAndWait(() -> question.dispatchEvent(new WindowEvent(question, WindowEvent.WINDOW_CLOSING)));
		// a file that can't be made
		saveLog(menu, new File(home.toFile(), "none/saved.log"));
		answerDialog(null, "OK");
		assertEquals("old", Files.readString(saved.toPath()));
	}


	@Test
	@Order(22)
	void aPasteOfNoTextAddsNothingToTheConsoleLine() throws Exception {
		ConsoleFrame console = new ConsoleFrame(null);
		JTextArea area = find(console.getContentPane(), JTextArea.class).get(0);
		// The clipboard contents offer no flavor at all, so a paste has no text to insert.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[0];
			}

			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return false;
			}

			public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
				throw new UnsupportedFlavorException(flavor);
			}
		}, null);
		String[] line = new String[1];
		Thread reader = new Thread(() -> {
			try {
				line[0] = console.getInput().readLine();
			} catch (Exception e) {
			}
		});
		reader.start();
		// The reader blocks inside readLine, seen as the WAITING state, before anything is pasted
		// or typed.
		assertNotNull(await(() -> reader.getState() == Thread.State.WAITING));
		SwingUtilities.invokeAndWait(() -> {
			area.paste();
			// Only the console's own key listener, found by its enclosing class, is fed the typed
			// "a" and newline.
			for (KeyListener l : area.getKeyListeners())
				if (l.getClass().getEnclosingClass() == ConsoleFrame.class)
					for (char c : "a\n".toCharArray())
						l.keyTyped(new KeyEvent(area, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
		});
		reader.join(5000);
		// The line read is just "a", showing that the empty paste added nothing before it.
		assertEquals("a", line[0]);
		console.dispose();
	}


	@Test
	@Order(23)
	void theHelloShellStopsAtTheEndOfItsInput() throws Exception {
		ByteArrayOutputStream shown = new ByteArrayOutputStream();
		// The console proxy supplies "hello" followed by end of input, and the output is captured.
		// The context proxy returns null for any method not listed.
		Console console = (Console) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {Console.class},
				(p, m, a) -> m.getName().equals("getInput") ? new BufferedReader(new StringReader("hello\n"))
						: m.getName().equals("getOutput") ? new PrintStream(shown, true) : null);
		BrowserContext context = (BrowserContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {BrowserContext.class},
				(p, m, a) -> m.getName().equals("createConsole") ? console
						: m.getName().equals("getLoggerPanel") ? LogTabbedPane.getInstance()
						: m.getName().equals("getAvailableServices") ? new ServiceItem[0] : null);
		HelloPlugin hello = new HelloPlugin();
		hello.init(context);
		hello.start();
		// Checked right after start returns, so the shell must have read all its input and stopped
		// within start itself.
		assertTrue(shown.toString().contains("Greetings to you too!"));
		assertEquals(Plugin.STOPPED, hello.getState());
	}
}
