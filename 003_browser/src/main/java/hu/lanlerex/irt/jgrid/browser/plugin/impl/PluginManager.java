/*
 * Finds plugin JARs under a plugins directory, loads the main class each one declares through a
 * single PluginClassLoader, and drives each plugin through init, start and stop from a Swing menu.
 * The constructor checks the directory, and load() scans it recursively, reads each manifest's
 * Plugin-Class and optional Plugin-Codebase, builds the loader and instantiates the classes into
 * loadedPlugins. The caller must then supply the menu and the BrowserContext before
 * initAllPlugins(), which initializes each plugin and builds a submenu whose actions call init,
 * start or stop. Per-plugin state lives in maps keyed by the Plugin: its submenu, its console and
 * the thread running its start().
 */
package hu.lanlerex.irt.jgrid.browser.plugin.impl;

import hu.lanlerex.irt.jgrid.browser.ConsoleImpl;
import hu.lanlerex.irt.jgrid.browser.LoggerPanel;
import hu.lanlerex.irt.jgrid.browser.loader.PluginClassLoader;
import hu.lanlerex.irt.jgrid.browser.plugin.BrowserContext;
import hu.lanlerex.irt.jgrid.browser.plugin.Console;
import hu.lanlerex.irt.jgrid.browser.plugin.Plugin;
import hu.lanlerex.irt.jgrid.browser.plugin.PluginException;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import net.jini.config.ConfigurationException;

public class PluginManager {

	protected String pluginHome;
	protected File pluginDir;
	/**
	 * Plugin instances in the order load() instantiated them, which is also the order of their
	 * submenus.
	 */
	protected Vector loadedPlugins;
	/**
	 * Stays null until load() finds at least one JAR with a Plugin-Class attribute.
	 */
	protected URLClassLoader classLoader;

	private BrowserContext browserContext;
	private Map consoleByPlugin = new HashMap();
	/**
	 * Holds the thread most recently created by start() for each plugin, which stop() interrupts
	 * and waits on.
	 */
	private HashMap threadByPlugin = new HashMap();
	private JMenu pluginMenu;
	private JMenuItem noPluginsMenuItem;
	/**
	 * Filled by initAllPlugins() so that init() can later rewrite a plugin's submenu in place.
	 */
	private HashMap menuByPlugin = new HashMap();
	private LoggerPanel loggerPanel = null;

	/**
	 * Base for the menu actions: the action text is the verb, and the plugin's name and
	 * description become the short and long descriptions.
	 */
	private abstract class AbstractPluginAction
		extends AbstractAction {
		protected Plugin myPlugin;
		public AbstractPluginAction(Plugin p, String actionDescr) {
			super( actionDescr );
			putValue(SHORT_DESCRIPTION, p.getName() );
			putValue(LONG_DESCRIPTION, p.getDescription() );
			myPlugin = p;
		}
		public abstract void actionPerformed(ActionEvent actionEvent);
	}


	private class PluginStartAction extends AbstractPluginAction {
		public PluginStartAction( Plugin p ) {
			super( p, "Start" );
		}
		public void actionPerformed( ActionEvent actionEvent ) {
			start( myPlugin );
		}
	}

	private class PluginStopAction extends AbstractPluginAction {
		public PluginStopAction( Plugin p ) {
			super( p, "Stop" );
		}
		public void actionPerformed( ActionEvent actionEvent ) {
			stop( myPlugin );
		}
	}

	private class PluginInitAction extends  AbstractPluginAction {
		public PluginInitAction( Plugin p ) {
			super( p, "Init" );
		}
		public void actionPerformed( ActionEvent actionEvent ) {
			init( myPlugin );
		}
	}



	/**
	 * create a new PluginManager
	 */
	public PluginManager() throws ConfigurationException, FileNotFoundException {
		// The path is relative to the process's working directory, so the manager only works when
		// started from the directory that holds plugins.
		this.pluginHome = "./plugins";
		this.pluginDir = new File(this.pluginHome);
		if (!pluginDir.exists() || !pluginDir.isDirectory()) { // plugin directory must exist
			throw new FileNotFoundException("Invalid plugin directory: " +
				pluginDir.getAbsolutePath() );
		}

		this.classLoader = null;
		loadedPlugins = new Vector();
	}

	//
	// loadDir( File dir )
	//
	// Enter a directory/file-hierarchy and put all .JAR files in
	// a List and return that.
	//
	private List loadDir( File dir ) {
		List l = new Vector();
		// listFiles() returns null, not an empty array, when the directory cannot be read, so the
		// null check keeps the recursion from failing.
		File[] files = dir.listFiles();
		if (files == null) { // unreadable directory
			return l;
		}
		for (int i = 0; i < files.length; ++i) {
			if (files[i].isDirectory()) {
				l.addAll(loadDir(files[i]));
			} else	if (files[i].isFile()) {
				// The suffix match is case-sensitive, so a file named X.JAR is not collected.
				if (files[i].getName().endsWith(".jar")) {
					l.add(files[i]);
             }
         }
      }
		return l;
   }

	/**
	 * @return boolean
	 */
	public boolean load() {

		//
		// Get a List of all the .jar files under ./plugins = pluginDir
		// If none are found, return false.
		//
		List jarList = loadDir(pluginDir);
		if (jarList.size() == 0) {
			return false;
		}

		//
		// Temporary data structures: see below till flawless!
		//
		boolean flawless = true;
		// jarFileURLz, pluginClassNames and pluginCodebases are parallel: index i in each
		// describes the same accepted JAR.
		Vector jarFileURLz = new Vector();
		Vector pluginClassNames = new Vector();
		Vector pluginCodebases = new Vector();
		Vector pluginResourcePaths = new Vector();

		//
		// For each JAR file, check if it is usable as a plugin.
		// (A plugin JAR must include a manifest containing an attribute
		// that references the main Plugin class, and optionally the codebase.)
		//
		Iterator iter = jarList.iterator();
		while( iter.hasNext() ) {
			File jar = (File) iter.next();

			URL fileURL;
			try {
				System.out.print( "Checking JAR " + jar.getPath() + "... ");
				JarFile jf = new JarFile( jar );
				Manifest manifest = jf.getManifest();
				if( manifest == null ) {
					System.out.println( "No manifest, skipped." );
					continue;
				} else {
					String pname = (String) manifest.getMainAttributes()
						.get( new Attributes.Name("Plugin-Class") );
					String pcodebase = (String) manifest.getMainAttributes()
						.get( new Attributes.Name("Plugin-Codebase") );
					fileURL = jar.toURL();
					if( pname == null ) {
						System.out.println("No Plugin-Class attribute in manifest, skipped.");
					} else {
						jarFileURLz.add( fileURL );
						pluginClassNames.add( pname );
						// Stored even when null, because the Plugin-Codebase attribute is
						// optional; this keeps the three vectors aligned.
						pluginCodebases.add( pcodebase );
						System.out.println("OK");
					}
				}
			} catch( IOException ex ) {
				System.out.println("error: " + ex.getMessage() + "; skipped.");
				flawless = false;
			}
		}

		int size = jarFileURLz.size();
		if( size == 0 ) {
			return false;
		}
		Map pluginResources = new HashMap(size);
		int i = size;
		// Post-decrement walks the indices from size-1 down to 0; with size 3 the body sees i = 2,
		// 1, 0. Each key is a fresh array, and arrays hash by identity, so no two entries can
		// collide.
		while( i-- > 0 ) {
			pluginResources.put(
					new URL[] { (URL) jarFileURLz.get(i) },
							pluginCodebases.get(i) );
		}


		classLoader = new PluginClassLoader( pluginResources );

		//
		// For each main Plugin class, load it and instantiate it.
		//
		iter = pluginClassNames.iterator();
		while( iter.hasNext() ) {
			String classname = (String) iter.next();
			Class clazz = null;
			Object plugin = null;
			try {
				//
				// Load the class through the PluginClassLoader,
				// and instantiate it.
				//
				clazz = classLoader.loadClass( classname );  // < NoClassDefFound?
				// newInstance() needs an accessible no-argument constructor; any failure is caught
				// as Throwable below.
				plugin = clazz.newInstance();
				if( plugin instanceof Plugin ) {
					System.out.println("Plugin " + classname + " loaded successfully");
					loadedPlugins.add( plugin );
				} else {
					// A class that loads but is not a Plugin is reported and dropped, and it does
					// not clear flawless.
					System.out.println("Plugin " + classname +
						" does not implement the Plugin interface.");
				}
			} catch( Throwable ex ) {
				ex.printStackTrace();
				flawless = false;
			}
		}
		return flawless;
	}

	/**
	 * @return array of loaded Plugin objects
	 */
	public Plugin[] getLoadedPlugins() {
		return (Plugin[]) loadedPlugins.toArray( new Plugin[loadedPlugins.size()] );
	}



	public void setBrowserContext( BrowserContext context ) {
		this.browserContext = context;
		// The context must be non-null, and this must run before init(), start() or stop(), which
		// log through loggerPanel.
		this.loggerPanel = context.getLoggerPanel();
	}

	//
	// initAllPlugins()
	//
	// Initialize all plugins that have been loaded.
	//
	public void initAllPlugins() {
		if( browserContext == null ) {
			throw new NullPointerException("null BrowserContext");
		}
		Plugin plugin;
		this.noPluginsMenuItem = new JMenuItem("< no plugins >");
		noPluginsMenuItem.setEnabled(false);
		if( this.loadedPlugins == null || this.loadedPlugins.size() == 0 ) {
			// pluginMenu must already be set through setPluginMenu(), or this line and the one
			// adding each submenu fail.
			pluginMenu.add( noPluginsMenuItem );
			return;
		}
		Iterator iter = loadedPlugins.iterator();
		while( iter.hasNext() ) { // For each loaded plugin...
			plugin = (Plugin) iter.next();
			try {
				// A failing init() is only printed; the state check below then decides whether the
				// submenu offers Start/Stop or a retry through Init.
				plugin.init( browserContext );
			} catch( Throwable ex ) {
				System.out.println( "Could not initialize plugin: " + plugin.getName() );
			}
			JMenu pluginM = new JMenu( plugin.getName() );
			pluginM.setIcon( plugin.getIcon() );
			if( plugin.getState() == Plugin.INITIALIZED ) {
				PluginStartAction startaction = new PluginStartAction( plugin );
				PluginStopAction stopaction = new PluginStopAction( plugin );
				JMenuItem startMI = new JMenuItem("Start");
				startMI.setAction( startaction );
				JMenuItem stopMI = new JMenuItem("Stop");
				stopMI.setAction( stopaction );
				pluginM.add( startMI );
				pluginM.add( stopMI );
			} else {
				PluginInitAction initaction = new PluginInitAction( plugin );
				JMenuItem initMI = new JMenuItem("Init");
				initMI.setAction( initaction );
				pluginM.add( initMI );
      	}
			pluginMenu.add( pluginM );
			menuByPlugin.put(plugin, pluginM);
			}
		}

	public void init( Plugin plugin ) {

		//
		// Call the Plugin::init() method.
		// No need for a Console (a plugin may create one in its Plugin::init).
		//
		try {
			// Only PluginException is caught here; any other exception from init() reaches the
			// caller, which is the menu action.
			plugin.init( browserContext );
		} catch( PluginException ex ) {
			loggerPanel.logMessage("Could not initialize plugin: " + plugin.getName() );
			loggerPanel.logException( ex );
			return;
		}

		//
		// If the initialization went well, replace the menu Init-item with a pair
		// of menu items: Start, Stop.
		//
		if( plugin.getState() == Plugin.INITIALIZED ) {
			// The plugin must already have a submenu from initAllPlugins(); removeAll() drops the
			// Init item before Start and Stop are added.
			JMenu pmenu = (JMenu) menuByPlugin.get( plugin );
			pmenu.removeAll();
			PluginStartAction startaction = new PluginStartAction( plugin );
			PluginStopAction stopaction = new PluginStopAction( plugin );
			JMenuItem startMI = new JMenuItem("Start");
			startMI.setAction( startaction );
			JMenuItem stopMI = new JMenuItem("Stop");
			stopMI.setAction( stopaction );
			pmenu.add( startMI );
			pmenu.add( stopMI );
		}
	}

	public Console getConsole( Plugin p ) {
		return (Console) consoleByPlugin.get( p );
	}

	public void setConsole( Plugin p, Console c ) {
		consoleByPlugin.put( p, c );
	}

	public void start( final Plugin p ) {

		// Returns early for a running plugin so a second Start does not create a second thread.
		if( p.getState() == Plugin.RUNNING ) {
			return;
		}

		ConsoleImpl c = (ConsoleImpl) getConsole( p );
		if( c != null ) {
			c.show();
		}

		//
		// Start the plugin in its own Thread.
		// Done start()ing, hide the (maybe existing) Console.
		//
		Thread thread = new Thread() {
			public void run() {
				try {
					// Runs on the new thread, and the console is hidden once start() returns,
					// whether it succeeded or threw.
					p.start();
				} catch( Throwable t ) {
					loggerPanel.logMessage("Could not start plugin: " + p.getName() );
					loggerPanel.logException( t );
				}
				ConsoleImpl c = (ConsoleImpl) getConsole( p );
				if( c != null ) {
					c.hide();
				}
			}
		};
		// Recorded before start() so the entry exists by the time stop() looks it up.
		threadByPlugin.put(p, thread);
		thread.start();
	}

	public void stop( Plugin p ) {
		// Does nothing unless the plugin reports RUNNING, so Stop on an idle plugin has no effect.
		if( p.getState() != Plugin.RUNNING ) {
			return;
		}
		try {
			p.stop();
		} catch( Throwable t ) {
				loggerPanel.logMessage("Error stopping plugin: " + p.getName() );
				loggerPanel.logException( t );
		}
		Thread pt = (Thread) threadByPlugin.get( p );
		// After p.stop(), the thread is interrupted, and the loop below checks every 100 ms until
		// it has ended, ignoring its own interrupts. The caller is blocked until then.
		pt.interrupt();
		while (pt.isAlive())
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				;
			}

		ConsoleImpl c = (ConsoleImpl) getConsole( p );
		if( c != null ) {
			c.hide();
		}
	}


	public ClassLoader getClassLoader() {
			// Returns null if load() has not run or found no usable plugin JAR.
			return this.classLoader;
	}


	public void setPluginMenu( JMenu pluginMenu ) {
		this.pluginMenu = pluginMenu;
	}


} // hu.lanlerex.irt.jgrid.browser.plugin.impl.PluginManager
