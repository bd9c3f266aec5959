/*
 * Starts the parts the browser's plugins work with, all on free ports and a temporary folder. A
 * lookup service and a compute service run in child JVMs, a class server serves the plugin and
 * browser classes, and the browser runs in this JVM. start runs once for the class, thanks to the
 * PER_CLASS lifecycle. The tests then run in Order and share the browser and the Mandelbrot window
 * that test 3 opens. Helpers find Swing components by type or text, read private fields by
 * reflection and poll conditions with await.
 */
package hu.lanlerex.irt.jgrid.plugin.mandel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.jini.tool.ClassServer;

import hu.lanlerex.irt.jgrid.browser.MainFrame;
import hu.lanlerex.irt.jgrid.browser.plugin.BrowserContext;
import hu.lanlerex.irt.jgrid.browser.plugin.Plugin;
import hu.lanlerex.irt.jgrid.browser.plugin.impl.PluginManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.rmi.server.RMIClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import jgrid.comp.compute.ComputeService;
import jgrid.comp.compute.Task;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;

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
 * The browser's plugins as the README starts them: a lookup service and a compute service in their
 * own JVMs (the service without the plugin's classes), the class server of the plugins and the
 * browser's classes, and the browser, which loads the built plugin jars from the plugins folder of
 * its working folder (target/root; this JVM has the plugin's classes only from there).
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
@Timeout(90)
class PluginsTest {

	/**
	 * A folder shared by the whole class; start also points user.home at it.
	 */
	@TempDir
	static Path dir;

	/**
	 * The parent of the module's basedir holds the other modules and the built plugins folder that
	 * path() resolves against.
	 */
	static final Path ROOT = Path.of(System.getProperty("basedir")).getParent();

	/**
	 * The child JVMs, destroyed by stop.
	 */
	final List<Process> processes = new ArrayList<Process>();

	ClassServer classServer;

	File serviceLog;

	String codebase;

	MainFrame browser;


	/**
	 * Binding port 0 lets the system pick a free port, which the socket releases on close for the
	 * caller to use.
	 */
	static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}


	/**
	 * A program in its own JVM with this JVM's flags but the browser's class provider and codebase.
	 */
	Process java(File log, String... mainAndArgs) throws IOException {
		// The child gets this JVM's flags and class path, except the -Djava.rmi.server.*
		// properties, so it does not take this JVM's codebase settings.
		List<String> command = new ArrayList<String>();
		command.add(System.getProperty("java.home") + "/bin/java");
		for (String flag : ManagementFactory.getRuntimeMXBean().getInputArguments())
			if (!flag.startsWith("-Djava.rmi.server."))
				command.add(flag);
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.addAll(List.of(mainAndArgs));
		// Output and errors go to one log file; test 4 reads the compute service's log.
		Process p = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();
		processes.add(p);
		return p;
	}


	static String path(String file) {
		return ROOT.resolve(file).toString();
	}


	@BeforeAll
	void start() throws Exception {
		System.setProperty("user.home", dir.toString());
		int lookupPort = freePort();
		File reggie = dir.resolve("start-reggie.config").toFile();
		// A ServiceStarter configuration for a transient lookup service on lookupPort with no
		// member groups, so only unicast discovery finds it.
		Files.writeString(reggie.toPath(), "import com.sun.jini.start.*;\n"
				+ "com.sun.jini.start { serviceDescriptors = new ServiceDescriptor[] {\n"
				+ "  new NonActivatableServiceDescriptor(\"\", \"" + path("001_hu/config/policy.all") + "\", \"" + path("001_hu/target/lib/reggie.jar")
				+ "\", \"com.sun.jini.reggie.TransientRegistrarImpl\", new String[] {\"" + path("001_hu/config/reggie/reggie.config") + "\","
				+ " \"com.sun.jini.reggie.initialUnicastDiscoveryPort=" + lookupPort + "\","
				+ " \"com.sun.jini.reggie.initialMemberGroups=new String[] {}\"}) }; }\n");
		java(dir.resolve("reggie.log").toFile(), "com.sun.jini.start.ServiceStarter", reggie.getPath());
		// Polls until the registrar answers at lookupPort. An IOException means not yet, and null
		// after the last try fails the assertion.
		assertNotNull(await(() -> {
			try {
				return new LookupLocator("jini://localhost:" + lookupPort).getRegistrar();
			}
			catch (IOException notYet) {
				return null;
			}
		}));
		// The prefix of the compute service's configuration entries overridden on its command
		// line.
		String c = "hu.lanlerex.irt.jgrid.ComputeServiceImpl.";
		Files.createDirectories(dir.resolve("trace"));
		serviceLog = dir.resolve("service.log").toFile();
		// The compute service joins no groups and registers only with this test's lookup service.
		// Its ports are free ones, and its logs, trace output and storage all sit under the
		// temporary folder; the trace folder is created before it starts.
		java(serviceLog, "jgrid.core.ServiceContainer", path("001_hu/config/compute.config"),
				"jgrid.core.ServiceContainer.groups=new String[] {}",
				"jgrid.core.ServiceContainer.locators=new net.jini.core.discovery.LookupLocator[] {"
						+ "new net.jini.core.discovery.LookupLocator(\"jini://localhost:" + lookupPort + "\")}",
				c + "communicationPort=" + freePort(), c + "streamPort=" + freePort(),
				c + "accessLogFile=\"" + dir.resolve("access.log") + "\"",
				c + "monitorOutputDir=\"" + dir.resolve("trace") + File.separator + "\"",
				c + "storageDirName=\"" + dir.resolve("temp") + "\"");

		// the built plugin jars in ./plugins, the Mandelbrot plugin's codebase on this test's class server
		int port = freePort();
		codebase = "http://localhost:" + port + "/mandel.jar";
		// The plugins folder is relative to the working folder, where the browser looks for it.
		Files.createDirectories(Path.of("plugins"));
		Files.copy(ROOT.resolve("plugins/hello.jar"), Path.of("plugins/hello.jar"), StandardCopyOption.REPLACE_EXISTING);
		// The Mandelbrot jar is copied with a Plugin-Codebase manifest entry pointing at this
		// test's class server. In the loop the for-update step runs after the body, so each entry
		// is opened in the output and then its bytes are copied.
		try (JarInputStream in = new JarInputStream(new FileInputStream(path("plugins/mandel.jar")))) {
			Manifest manifest = in.getManifest();
			manifest.getMainAttributes().putValue("Plugin-Codebase", codebase);
			try (JarOutputStream out = new JarOutputStream(new FileOutputStream("plugins/mandel.jar"), manifest)) {
				for (JarEntry e; (e = in.getNextJarEntry()) != null; in.transferTo(out))
					out.putNextEntry(new JarEntry(e.getName()));
			}
		}
		// Serves files from the plugins folder and the browser's classes; java.rmi.server.codebase
		// then points at this server's root.
		classServer = new ClassServer(port, "plugins" + File.pathSeparator + path("003_browser/target/classes"), false, false);
		classServer.start();
		System.setProperty("java.rmi.server.codebase", "http://localhost:" + port + "/");

		// The browser starts in this JVM, and its frame is then found among the open frames.
		MainFrame.main(new String[] {path("003_browser/config/browser.config"), "keepconsole"});
		for (Frame f : Frame.getFrames())
			if (f instanceof MainFrame)
				browser = (MainFrame) f;
		// only this test's lookup service: no multicast discovery, its locator followed
		SwingUtilities.invokeAndWait(() -> {
			// Turns off group discovery, then enters this lookup service's locator in the combo
			// box beside Go and follows it.
			for (AbstractButton b : find(browser, AbstractButton.class))
				if ("Discover NO groups".equals(b.getToolTipText()))
					b.doClick();
			AbstractButton go = button(browser, "Go");
			find(go.getParent(), JComboBox.class).get(0).setSelectedItem("localhost:" + lookupPort);
			go.doClick();
		});
	}


	@AfterAll
	void stop() {
		// start may have failed before the class server existed.
		if (classServer != null)
			classServer.terminate();
		for (Process p : processes)
			p.destroy();
	}


	/**
	 * Tries up to 300 times, 100 ms apart (about 30 s). Null and Boolean.FALSE count as not yet,
	 * and null is returned on timeout so callers can assertNotNull.
	 */
	static <T> T await(Callable<T> condition) throws Exception {
		for (int i = 0; i < 300; i++) {
			T result = condition.call();
			if (result != null && !Boolean.FALSE.equals(result))
				return result;
			Thread.sleep(100);
		}
		return null;
	}


	static <T extends Component> List<T> find(Container c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// A JMenu's items are not among its components but in its popup, which getMenuComponents
		// returns.
		Component[] children = c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents();
		for (Component child : children) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				found.addAll(find((Container) child, type));
		}
		return found;
	}


	/**
	 * The first button, depth first, whose text is exactly the given text, or null.
	 */
	static <T extends AbstractButton> T button(Container c, String text) {
		for (AbstractButton b : find(c, AbstractButton.class))
			if (text.equals(b.getText()))
				return (T) b;
		return null;
	}


	static Object field(Object o, String name) throws Exception {
		// Walks up from the object's class until a class declares the field.
		for (Class<?> t = o.getClass(); ; t = t.getSuperclass())
			try {
				Field f = t.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			}
			catch (NoSuchFieldException inSuperclass) {
			}
	}


	/**
	 * The browser's Plugins menu, found by its text, or null.
	 */
	JMenu pluginsMenu() {
		for (int i = 0; i < browser.getJMenuBar().getMenuCount(); i++)
			if ("Plugins".equals(browser.getJMenuBar().getMenu(i).getText()))
				return browser.getJMenuBar().getMenu(i);
		return null;
	}


	/**
	 * Chooses Plugins > plugin > item in the browser; returns the plugin.
	 */
	Plugin choose(String plugin, String item) throws Exception {
		// The plugin's submenu is itself a button inside the Plugins menu. The click runs on the
		// event thread, and the plugin is read from the item's action.
		JMenuItem menuItem = button(button(pluginsMenu(), plugin), item);
		SwingUtilities.invokeAndWait(() -> menuItem.doClick());
		return (Plugin) field(menuItem.getAction(), "myPlugin");
	}


	/**
	 * Polls for a showing frame whose title starts with the given text.
	 */
	static Window window(String titleStart) throws Exception {
		return await(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof Frame && ((Frame) w).getTitle().startsWith(titleStart))
					return w;
			return null;
		});
	}


	/**
	 * A plugin manager of the plugins in the folder, as the browser sets it up.
	 */
	static PluginManager pluginManager(File folder) throws Exception {
		// The initializer sets pluginDir before load reads it. The browser context answers every
		// call with null, and initAllPlugins runs last, after the context and the menu are set.
		PluginManager pm = new PluginManager() {
			{
				pluginDir = folder;
			}
		};
		pm.load();
		pm.setBrowserContext((BrowserContext) Proxy.newProxyInstance(PluginsTest.class.getClassLoader(),
				new Class[] {BrowserContext.class}, (proxy, method, args) -> null));
		pm.setPluginMenu(new JMenu("Plugins"));
		pm.initAllPlugins();
		return pm;
	}


	/**
	 * The texts of all buttons under the menu, depth first, joined by commas.
	 */
	static String texts(Container menu) {
		List<String> texts = new ArrayList<String>();
		for (AbstractButton b : find(menu, AbstractButton.class))
			texts.add(b.getText());
		return String.join(",", texts);
	}


	/**
	 * The GUI's status line.
	 */
	static JLabel status(Window gui) throws Exception {
		return (JLabel) field(gui, "JiniLabel");
	}


	/**
	 * The plugin's MandelTask (row number, width, height, area).
	 */
	static Task mandelTask(Object demo, Object... args) throws Exception {
		// This JVM has MandelTask only through the plugin's class loader, so it is loaded there.
		// The boxed arguments are the strip number, width and height, then minX, minY, maxX and
		// maxY.
		return (Task) demo.getClass().getClassLoader().loadClass(PluginsTest.class.getPackageName() + ".MandelTask")
				.getConstructor(int.class, int.class, int.class, double.class, double.class, double.class, double.class).newInstance(args);
	}


	/**
	 * Each strip of the drawn image is the result of MandelTask.execute for that strip, which has
	 * the strip's lines and no more.
	 */
	static void assertStripsDrawn(Window gui) throws Exception {
		Object demo = field(gui, "parent");
		BufferedImage image = (BufferedImage) field(gui, "CanvasImage");
		// Strips are numbered 1 to n. Each has rh rows except the last, which takes the rest: for
		// h = 100, n = 3 and rh = 33 it has 100 - 66 = 34 rows.
		int w = (int) field(demo, "width"), h = (int) field(demo, "height");
		int n = (int) field(demo, "rownum"), rh = (int) field(demo, "rowheight");
		double minX = (double) field(demo, "minX"), minY = (double) field(demo, "minY");
		double maxX = (double) field(demo, "maxX"), maxY = (double) field(demo, "maxY"), dy = (maxY - minY) / h;
		for (int r = 1; r <= n; r++) {
			int rows = r < n ? rh : h - (n - 1) * rh;
			// Strip r starts at minY + (r - 1) * rh * dy. The last strip instead ends exactly at
			// maxY, so it starts at maxY - rows * dy.
			double bottom = r < n ? minY + (r - 1) * rh * dy : maxY - rows * dy;
			int[] pixels = (int[]) field(mandelTask(demo, r, w, rows, minX, bottom, maxX, r < n ? bottom + rows * dy : maxY).execute(), "rgbArray");
			assertEquals(rows * w, pixels.length, "strip " + r);
			for (int k = 0; k < rows * w; k++)
				assertEquals(pixels[k], image.getRGB(k % w, (r - 1) * rh + k / w), "strip " + r + " pixel " + k);
		}
	}


	/**
	 * Types the line into the console once its shell reads (its prompt or the question of exit),
	 * then Enter.
	 */
	static void type(Window console, JTextArea area, String line) throws Exception {
		// Waits until the console is reading and its text ends in the prompt or the exit question,
		// then pauses briefly.
		assertNotNull(await(() -> (Boolean) field(console, "reading") && area.getText().matches("(?s).*(grid> |exit\\.\\.\\.)")));
		Thread.sleep(100);
		SwingUtilities.invokeAndWait(() -> {
			// The characters are sent as typed keys, and Enter as both a pressed and a typed key.
			for (char ch : line.toCharArray())
				area.dispatchEvent(new KeyEvent(area, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, ch));
			area.dispatchEvent(new KeyEvent(area, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
			area.dispatchEvent(new KeyEvent(area, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, '\n'));
		});
	}


	@Test
	@Order(1)
	void thePluginsMenuListsEachPluginWithStartAndStopOrNoPlugins() throws Exception {
		String browserMenu = texts(pluginsMenu());
		// The browser's menu comes from the plugins folder filled in start.
		assertTrue(browserMenu.contains("HelloPlugin,Start,Stop") && browserMenu.contains("Mandelbrot Demo,Start,Stop"), browserMenu);

		File folder = Files.createDirectories(dir.resolve("plugins")).toFile();
		// An empty folder gives the single item "< no plugins >"; after mandel.jar is copied in,
		// its three entries show.
		assertEquals("< no plugins >", texts((JMenu) field(pluginManager(folder), "pluginMenu")));
		Files.copy(ROOT.resolve("plugins/mandel.jar"), folder.toPath().resolve("mandel.jar"));
		assertEquals("Mandelbrot Demo,Start,Stop", texts((JMenu) field(pluginManager(folder), "pluginMenu")));
	}


	@Test
	@Order(2)
	void aJarWithoutPluginClassIsSkipped() throws Exception {
		File folder = Files.createDirectories(dir.resolve("other")).toFile();
		Files.copy(ROOT.resolve("plugins/mandel.jar"), folder.toPath().resolve("mandel.jar"));
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().putValue("Manifest-Version", "1.0");
		// A jar with only a manifest and no plugin class; the manager must skip it and load
		// mandel.jar alone.
		new JarOutputStream(new FileOutputStream(new File(folder, "library.jar")), manifest).close();

		Plugin[] loaded = pluginManager(folder).getLoadedPlugins();
		assertEquals(1, loaded.length);
		assertEquals("Mandelbrot Demo", loaded[0].getName());
	}


	@Test
	@Order(3)
	void aLocalRunDrawsTheStripsAsMandelTaskComputesThem() throws Exception {
		// Start first opens a size chooser; Small then opens the demo's GUI.
		choose("Mandelbrot Demo", "Start");
		Window sizes = await(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && button(w, "Small") != null)
					return w;
			return null;
		});
		SwingUtilities.invokeAndWait(() -> button(sizes, "Small").doClick());
		Window gui = window("Mandelbrot demo for JGrid");
		// the canvas's first paint makes the image the strips are drawn in
		assertNotNull(await(() -> field(gui, "CanvasImage")));
		SwingUtilities.invokeAndWait(() -> button(gui, "Start").doClick());

		// On timeout the message shows the status text reached.
		assertNotNull(await(() -> status(gui).getText().startsWith("Local execution finished")), status(gui).getText());
		assertStripsDrawn(gui);
	}


	@Test
	@Order(4)
	void aRemoteRunSendsTheStripsToTheComputeService() throws Exception {
		Window gui = window("Mandelbrot demo for JGrid");
		// "1 host(s)" shows that the compute service has been found. Index 1 of the first combo
		// box selects the remote run, as the status awaited below confirms.
		assertNotNull(await(() -> ((JLabel) field(gui, "InfoLabel")).getText().equals("1 host(s)")));
		SwingUtilities.invokeAndWait(() -> {
			find(gui, JComboBox.class).get(0).setSelectedIndex(1);
			button(gui, "Redraw").doClick();
		});

		assertNotNull(await(() -> status(gui).getText().startsWith("Remote execution finished")), status(gui).getText());
		assertStripsDrawn(gui);
		// every strip went to the service, which has the task's class only from the plugin's codebase
		Object demo = field(gui, "parent");
		Class<?> task = demo.getClass().getClassLoader().loadClass(PluginsTest.class.getPackageName() + ".MandelTask");
		// The service gets MandelTask only from the codebase set in the manifest. Its log names
		// the class once per strip, so 3 strips split the log into 4 pieces, giving 3.
		assertEquals(codebase, RMIClassLoader.getClassAnnotation(task));
		assertEquals(field(demo, "rownum"), Files.readString(serviceLog.toPath()).split("Name: " + task.getName()).length - 1);
	}


	@Test
	@Order(5)
	void anErrorEventFreesTheServiceThatSentIt() throws Exception {
		Window gui = window("Mandelbrot demo for JGrid");
		Object demo = field(gui, "parent");
		// The queue holds the free services. Removing the local service marks it busy until an
		// event frees it.
		Vector queue = (Vector) field(demo, "ServiceQueue");
		ComputeService local = (ComputeService) field(demo, "dummyComputeService");
		queue.remove(local);

		// a strip of negative width fails
		local.execute(mandelTask(demo, 1, -1, 1, 0.0, 0.0, 1.0, 1.0), null, 60000);
		assertNotNull(await(() -> queue.contains(local)));
		assertEquals("Task aborted with an exception.", status(gui).getText());
	}


	@Test
	@Order(6)
	void aClickWithoutADragSelectsNoArea() throws Exception {
		Window gui = window("Mandelbrot demo for JGrid");
		Component canvas = (Component) field(gui, "CanvasPanel");
		SwingUtilities.invokeAndWait(() -> {
			// Pressing, dragging and releasing marks an area, which enables Zoom In.
			for (int[] e : new int[][] {{MouseEvent.MOUSE_PRESSED, 100, 100}, {MouseEvent.MOUSE_DRAGGED, 200, 180}, {MouseEvent.MOUSE_RELEASED, 200, 180}})
				canvas.dispatchEvent(new MouseEvent(canvas, e[0], 0, MouseEvent.BUTTON1_DOWN_MASK, e[1], e[2], 1, false, MouseEvent.BUTTON1));
		});
		assertTrue(button(gui, "Zoom In").isEnabled());
		SwingUtilities.invokeAndWait(() -> {
			// A press and release at one point must clear the selection.
			for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED})
				canvas.dispatchEvent(new MouseEvent(canvas, id, 0, MouseEvent.BUTTON1_DOWN_MASK, 300, 250, 1, false, MouseEvent.BUTTON1));
		});
		assertFalse(button(gui, "Zoom In").isEnabled());
	}


	@Test
	@Order(7)
	void aResendDuringARunKeepsItsStripsAndStopEndsTheDrawerWaitingForAService() throws Exception {
		Window gui = window("Mandelbrot demo for JGrid");
		Object demo = field(gui, "parent");
		// The drawer thread of the remote run, waited on below.
		Thread drawer = (Thread) field(demo, "myRemoteMandelDrawer");
		// the only service takes strip 1 and never answers: the run waits for a free service
		ClassLoader plugin = demo.getClass().getClassLoader();
		// A DummyComputeService from the plugin's class loader becomes the only service, and the
		// run uses 3 strips.
		ComputeService silent = (ComputeService) plugin.loadClass(PluginsTest.class.getPackageName() + ".DummyComputeService").getConstructor().newInstance();
		Map services = (Map) field(demo, "computeServices");
		services.clear();
		services.put(new ServiceID(0, 1), new ServiceItem(null, silent, null));
		JTextField partitions = (JTextField) field(demo, "RowNumField");
		SwingUtilities.invokeAndWait(() -> {
			partitions.setText("3");
			button(gui, "Redraw").doClick();
		});
		assertNotNull(await(() -> status(gui).getText().startsWith("Sending rows") && drawer.getState() == Thread.State.WAITING));

		// the timer resends strip 1, then an answer frees the service: the run sends strip 2 and waits again
		Object tasks = Array.newInstance(plugin.loadClass(PluginsTest.class.getPackageName() + ".MandelTask"), 1);
		Array.set(tasks, 0, mandelTask(demo, 1, 4, 4, -2.0, -2.0, 2.0, 2.0));
		Method resend = drawer.getClass().getDeclaredMethod("drawRemoteMandelDirectWithThreads", tasks.getClass());
		resend.setAccessible(true);
		resend.invoke(drawer, tasks);
		((RemoteEventListener) field(demo, "eventListener")).notify(new RemoteEvent(silent, 7879, 0, null));
		assertNotNull(await(() -> !(boolean) field(demo, "ResultReceived") && drawer.getState() == Thread.State.WAITING));
		assertEquals("Error in execution.", status(gui).getText());

		// Stop must end the drawer, which is waiting for a free service.
		choose("Mandelbrot Demo", "Stop");
		assertNotNull(await(() -> !drawer.isAlive()));
	}


	@Test
	@Order(8)
	void theHelloShellAnswersAndExitOrClosingItsConsoleStopsIt() throws Exception {
		Plugin hello = choose("HelloPlugin", "Start");
		Window console = window("HelloWorld Plugin Console");
		JTextArea area = find(console, JTextArea.class).get(0);
		// Four commands, whose answers are checked below in the console's transcript.
		for (String line : List.of("hello", "list comp", "list xyz", "ver"))
			type(console, area, line);
		assertNotNull(await(() -> area.getText().endsWith("grid> ver\nJGrid Operating System v1.0\ngrid> ")));
		String text = area.getText();
		assertTrue(text.contains("grid> hello\nGreetings to you too!\ngrid> list comp\nService list:\n"), text);
		assertTrue(text.contains("        Compute Service\ngrid> list xyz\nService list:\ngrid> ver\n"), text);

		// after exit the plugin is stopped and starts again
		type(console, area, "exit");
		type(console, area, "");
		assertNotNull(await(() -> hello.getState() == Plugin.STOPPED && !console.isShowing()));
		choose("HelloPlugin", "Start");
		// Starting again shows the console with a fresh READY prompt.
		assertNotNull(await(() -> console.isShowing() && area.getText().endsWith("READY.\ngrid> ")));

		// Closing the console window stops the plugin before invokeAndWait returns.
		SwingUtilities.invokeAndWait(() -> console.dispatchEvent(new WindowEvent(console, WindowEvent.WINDOW_CLOSING)));
		assertEquals(Plugin.STOPPED, hello.getState());
		assertFalse(console.isShowing());
	}
}
