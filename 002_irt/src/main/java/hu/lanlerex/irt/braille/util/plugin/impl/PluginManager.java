/*
 * Finds plugin JARs under a directory, loads their main classes and hooks each plugin into a menu.
 * load collects JARs recursively, reads the Plugin-Class, Plugin-Codebase and Plugin-Version
 * manifest attributes, and builds one PluginClassLoader over the accepted JARs. It then creates
 * each plugin through its BFrame constructor with the parent frame and calls init, which adds a
 * menu item whose selection calls open(). The constructor needs an existing directory, and
 * pluginMenu must be set by the time init adds to it.
 */
package hu.lanlerex.irt.braille.util.plugin.impl;

import hu.lanlerex.irt.braille.util.plugin.Plugin;
import hu.lanlerex.irt.braille.util.plugin.PluginClassLoader;
import hu.lanlerex.irt.braille.util.plugin.PluginException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Constructor;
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

import most.ui.BFrame;
import most.ui.MenuItem;
import most.ui.MenuListener;

import org.apache.log4j.Logger;

public class PluginManager {
    protected String pluginHome;

    protected File pluginDir;

    protected Vector loadedPlugins;

    protected URLClassLoader classLoader;

    private BFrame parentFrame;

    private MenuItem pluginMenu;

    private static final Logger logger = Logger.getLogger(PluginManager.class);

    public PluginManager(BFrame parent, MenuItem pluginMenu, String pluginDirectory)
            throws FileNotFoundException {
        parentFrame = parent;
        pluginHome = pluginDirectory;
        pluginDir = new File(pluginHome);
        if (!pluginDir.exists() || !pluginDir.isDirectory())
            throw new FileNotFoundException("Invalid plugin directory: " + pluginDir.getAbsolutePath());

        classLoader = null;
        loadedPlugins = new Vector();
        this.pluginMenu = pluginMenu;
    }

    /**
     * Walks subdirectories depth first and keeps files whose name ends in .jar in any letter case.
     */
    private List loadDir(File dir) {
        List l = new Vector();
        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                l.addAll(loadDir(files[i]));
            } else if (files[i].isFile()) {
                if (files[i].getName().toLowerCase().endsWith(".jar")) {
                    l.add(files[i]);
                }
            }
        }
        return l;
    }

    /**
     * Returns false when no JAR is found or none has a Plugin-Class attribute, and also when any
     * JAR cannot be read or any plugin fails to load; JARs without a manifest or Plugin-Class are
     * skipped without counting as a failure.
     */
    public boolean load() {
        List jarList = loadDir(pluginDir);
        if (jarList.size() == 0) return false;

        boolean flawless = true;
        // Four parallel lists: an accepted JAR adds one entry to each at the same index, with the
        // version defaulted to "undefined".
        Vector jarFileURLz = new Vector();
        Vector pluginClassNames = new Vector();
        Vector pluginCodebases = new Vector();
        Vector pluginVersions = new Vector();
        for (Iterator iter = jarList.iterator(); iter.hasNext(); ) {
            File jar = (File) iter.next();
            try {
                logger.debug("Checking JAR " + jar.getPath() + "... ");
                JarFile jf = new JarFile(jar);
                Manifest manifest = jf.getManifest();
                if (manifest == null) {
                    logger.debug("No manifest, skipped.");
                    continue;
                }

                manifest.getMainAttributes();
                String pname = (String) manifest.getMainAttributes().get(new Attributes.Name("Plugin-Class"));
                String pcodebase = (String) manifest.getMainAttributes().get(new Attributes.Name("Plugin-Codebase"));
                String pversion = manifest.getMainAttributes().getValue("Plugin-Version");
                URL fileURL = jar.toURL();
                if (pname == null) {
                    logger.debug("No Plugin-Class attribute in manifest, skipped.");
                    continue;
                }

                // Appended only after the Plugin-Class check, so a skipped JAR leaves all four
                // lists in step.
                jarFileURLz.add(fileURL);
                pluginClassNames.add(pname);
                pluginCodebases.add(pcodebase);
                pluginVersions.add(pversion == null ? "undefined" : pversion);

                logger.debug("OK");
            } catch (IOException ex) {
                logger.debug("error: " + ex.getMessage() + "; skipped.");
                flawless = false;
            }
        }
        int size = jarFileURLz.size();
        if (size == 0) return false;

        // One entry per JAR, keyed by a one-element URL array; arrays hash by identity, so no two
        // entries collapse. The codebase value is null when the attribute is missing.
        Map pluginResources = new HashMap(size);
        for (int i = size - 1; i >= 0; i--)
            pluginResources.put(new URL[]{(URL) jarFileURLz.get(i)}, pluginCodebases.get(i));
        // A new loader is built on each call, and getClassLoader returns the latest one.
        classLoader = new PluginClassLoader(pluginResources);
        Iterator iter = pluginClassNames.iterator();
        Iterator versions = pluginVersions.iterator();
        while (iter.hasNext()) {
            String classname = (String) iter.next();
            // Advances in step with iter, since names and versions were appended together.
            String version = (String) versions.next();
            Class clazz = null;
            Plugin plugin = null;
            try {
                clazz = classLoader.loadClass(classname);
                // A plugin needs a public constructor taking a single BFrame.
                Constructor cstr = clazz.getConstructor(new Class[]{BFrame.class});
                plugin = (Plugin) cstr.newInstance(new Object[]{parentFrame});

                logger.debug("Plugin " + classname + " version: " + version + " loaded successfully");

                // Added before init, so a plugin whose menu setup throws is still returned by
                // getLoadedPlugins.
                loadedPlugins.add(plugin);
                init(plugin);

                logger.debug("Plugin " + classname + " version: " + version + " initialized successfully");
            } catch (Throwable ex) {
                logger.warn("Plugin " + classname + " version: " + version + " load/initialize error", ex);
                flawless = false;
            }
        }
        return flawless;
    }

    public Plugin[] getLoadedPlugins() {
        return (Plugin[]) loadedPlugins.toArray(new Plugin[loadedPlugins.size()]);
    }

    /**
     * The item's id is the plugin name behind a fixed prefix; the listener keeps the plugin and
     * calls open() each time the item is selected.
     */
    public void init(final Plugin plugin) throws PluginException {
        MenuItem item = new MenuItem("<P L U G _ I N >" + plugin.getName(),
                plugin.getName(),
                plugin.getDescription(),
                plugin.getAudioFile());

        item.addMenuListener(new MenuListener() {
            public void itemSelected(Object item) {
                plugin.open();
            }
        });

        pluginMenu.addNode(item);
    }

    public ClassLoader getClassLoader() {
        return classLoader;
    }

    /**
     * Affects only items added by later init calls.
     */
    public void setPluginMenu(MenuItem pluginMenu) {
        this.pluginMenu = pluginMenu;
    }
}
