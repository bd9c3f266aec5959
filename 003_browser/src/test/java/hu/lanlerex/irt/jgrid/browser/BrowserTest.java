package hu.lanlerex.irt.jgrid.browser;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.nio.file.Path;
import java.rmi.MarshalledObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.jini.admin.Administrable;
import net.jini.admin.JoinAdmin;
import net.jini.core.entry.Entry;
import net.jini.core.lease.Lease;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.discovery.LookupDiscoveryManager;
import net.jini.lookup.entry.Name;
import net.jini.lookup.entry.UIDescriptor;
import net.jini.lookup.ui.MainUI;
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

	LookupService lookup;

	MainFrame frame;

	ServiceID serviceID;


	/**
	 * The proxy of the test service; its UI is a frame named after it.
	 */
	static class TestService implements Serializable {
		private static final long serialVersionUID = 1L;
	}


	static class TestUIFactory implements JFrameFactory, Serializable {
		private static final long serialVersionUID = 1L;

		public JFrame getJFrame(Object roleObject) {
			return new JFrame("Test Service UI");
		}
	}


	@BeforeAll
	void start() throws Exception {
		System.setProperty("user.home", home.toString());
		lookup = new LookupService(home.toFile());
		UIDescriptor ui = new UIDescriptor(MainUI.ROLE, JFrameFactory.TOOLKIT,
				Collections.singleton(new UIFactoryTypes(Collections.singleton(JFrameFactory.TYPE_NAME))),
				new MarshalledObject(new TestUIFactory()));
		serviceID = lookup.registrar().register(
				new ServiceItem(null, new TestService(), new Entry[] {new Name("Test Service"), ui}), Lease.FOREVER).getServiceID();
		MainFrame.main(new String[] {"003_browser/config/browser.config", "keepconsole"});
		frame = MainFrame.instance;
	}


	@AfterAll
	void stop() {
		lookup.process.destroy();
	}


	static <T> T await(Callable<T> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			T result = condition.call();
			if (result != null && !Boolean.FALSE.equals(result))
				return result;
			Thread.sleep(100);
		}
		return null;
	}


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
		Window dialog = await(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof java.awt.Dialog && button(w, buttonText) != null)
					return w;
			return null;
		});
		assertNotNull(dialog, "no dialog with " + buttonText);
		List<JTextField> fields = find(dialog, JTextField.class);
		String shown = fields.isEmpty() ? null : fields.get(0).getText();
		SwingUtilities.invokeAndWait(() -> {
			if (text != null)
				fields.get(0).setText(text);
			button(dialog, buttonText).doClick();
		});
		return shown;
	}


	JComboBox groupCombo() {
		for (JComboBox c : find(frame.getContentPane(), JComboBox.class))
			if (c != frame.getLocatorComboBox())
				return c;
		return null;
	}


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
		// a lookup service in no group is shown under <NO GROUPS>
		assertEquals(lookup.port, ((LookupTreeModel.RegistrarObject) frame.lookupTreePanel.lookupTreeModel
				.getServiceNodeList("<NO GROUPS> (1)").get(0)).getPort());
		assertNotNull(await(() -> testService()));
		// the test service has no admin: it is shown in the group of its kind
		assertEquals(1, await(() -> frame.serviceTreePanel.serviceTreeModel.getServiceNodeList("<NOT ADMINISTRABLE> (1)").size()));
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
		ServiceItem item = new ServiceItem(registrar.getServiceID(), registrar, admin.getLookupAttributes());
		AttributeTreePanel panel = new AttributeTreePanel(item);
		ObjectNode name = null;
		for (int i = 0; i < panel.root.getChildCount(); i++)
			if (((ObjectNode) panel.root.getChildAt(i)).getObject() instanceof Name)
				name = (ObjectNode) panel.root.getChildAt(i).getChildAt(0);
		final ObjectNode field = name;
		assertTrue(field.isEditable() && field.isControllable());
		new Thread(() -> panel.editField(field)).start();
		assertEquals("before", answerDialog("after", "OK"));
		assertNotNull(await(() -> Arrays.asList(admin.getLookupAttributes()).contains(new Name("after"))));
	}


	@Test
	@Order(5)
	void theAdminDialogAddsAGroupToTheService() throws Exception {
		LookupTreeModel.RegistrarObject ro = (LookupTreeModel.RegistrarObject) await(() -> {
			for (Object o : frame.lookupTreePanel.lookupTreeModel.getServiceNodeList(null))
				if (((LookupTreeModel.RegistrarObject) o).getPort() == lookup.port)
					return o;
			return null;
		});
		assertTrue(frame.isJoinAdministrable(ro.getServiceItem()));
		ServiceAdminDialog[] dialog = new ServiceAdminDialog[1];
		SwingUtilities.invokeAndWait(() -> {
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
		assertTrue(Arrays.asList(admin.getLookupGroups()).contains("lab"));
	}


	@Test
	@Order(6)
	void groupBarAndToolbarSetTheDiscoveredGroups() throws Exception {
		LookupDiscoveryManager ldm = (LookupDiscoveryManager) MainFrame.serviceDiscoveryManager.getDiscoveryManager();
		SwingUtilities.invokeAndWait(() -> frame.ToolButton1bActionPerformed(null));
		assertArrayEquals(new String[0], ldm.getGroups());
		SwingUtilities.invokeAndWait(() -> {
			groupCombo().setSelectedItem("public");
			frame.GroupsAddButtonActionPerformed(null);
		});
		assertArrayEquals(new String[] {""}, ldm.getGroups());
		SwingUtilities.invokeAndWait(() -> {
			groupCombo().setSelectedItem("public");
			frame.GroupsRemoveButtonActionPerformed(null);
		});
		assertArrayEquals(new String[0], ldm.getGroups());
		SwingUtilities.invokeAndWait(() -> frame.ToolButton1aActionPerformed(null));
		assertNull(ldm.getGroups());
	}


	@Test
	@Order(7)
	void optionsAreSavedToTheBrowserConfig() throws Exception {
		Properties config = new Properties();
		File file = new File(home.toFile(), ".browserconfig");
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
	void locatorRemoveDropsTheLookupServiceAndItsServices() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			frame.getLocatorComboBox().setSelectedItem("jini://localhost:" + lookup.port);
			frame.LocatorRemoveButtonActionPerformed(null);
		});
		assertNotNull(await(() -> frame.lookupTreePanel.lookupTreeModel.getRegistrar("localhost", lookup.port) == null));
		assertNotNull(await(() -> testService() == null));
	}
}
