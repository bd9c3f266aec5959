/*
 * Loads plugin classes while recording which plugin codebase each came from. The outer loader
 * holds every URL, and each map key also gets its own inner URLClassLoader, with its codebase kept
 * at the same index in codebases. loadClass asks the inner loaders in order; the first that finds
 * the class decides the codebase, but the class returned is always loaded by the outer loader.
 * getCodebaseFor later reads the recorded codebase.
 */
package hu.lanlerex.irt.braille.util.plugin;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PluginClassLoader extends URLClassLoader {
    protected List innerLoaders;

    protected Map classToCodebase;

    protected List codebases;

    /**
     * Keys are URL arrays and values are codebase strings; the inner-loader order follows the
     * map's key iteration order.
     */
    public PluginClassLoader(Map pluginResurces) {
        super(getAllURLs(pluginResurces));

        innerLoaders = new ArrayList();
        codebases = new ArrayList();

        classToCodebase = new HashMap(100);

        URL[] urls;
        String codebase;
        for (Iterator iter = pluginResurces.keySet().iterator(); iter.hasNext(); ) {
            urls = (URL[]) iter.next();
            codebase = (String) pluginResurces.get(urls);
            innerLoaders.add(new URLClassLoader(urls));
            codebases.add(codebase);
        }
    }

    /**
     * Runs inside the super call, before the fields exist, and rejects a null key there.
     */
    private static URL[] getAllURLs(Map pluginResurces) {
        List urlList = new ArrayList();
        URL[] urls;
        for (Iterator iter = pluginResurces.keySet().iterator(); iter.hasNext(); ) {
            urls = (URL[]) iter.next();
            if (urls == null) throw new IllegalArgumentException("Map contains illegal null key");
            for (int i = 0; i < urls.length; i++) {
                urlList.add(urls[i]);
            }
        }
        return (URL[]) urlList.toArray(new URL[urlList.size()]);
    }

    public Class loadClass(String name) throws ClassNotFoundException {
        int i = 0;
        URLClassLoader cl;
        Class cls;
        for (Iterator iter = innerLoaders.iterator(); iter.hasNext(); ) {
            cl = (URLClassLoader) iter.next();
            try {
                cls = cl.loadClass(name);
                ClassLoader definingLoader = cls.getClassLoader();
                // Recorded only when the inner loader defined the class itself; classes its parent
                // loaders supply, such as JDK classes, get no codebase.
                if (definingLoader != null && definingLoader.equals(cl)) classToCodebase.put(name, codebases.get(i));
                // super.loadClass(name) dispatches to the two-argument override below, so the
                // inner search runs again there.
                return super.loadClass(name);
            } catch (ClassNotFoundException ex) {
                i++;
            }
        }
        throw new ClassNotFoundException(name);
    }

    public String getCodebaseFor(String name) {
        return (String) classToCodebase.get(name);
    }

    protected synchronized Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
        int i = 0;
        URLClassLoader cl;
        Class cls;
        for (Iterator iter = innerLoaders.iterator(); iter.hasNext(); ) {
            cl = (URLClassLoader) iter.next();
            try {
                cls = cl.loadClass(name);
                ClassLoader definingLoader = cls.getClassLoader();
                if (definingLoader != null && definingLoader.equals(cl)) classToCodebase.put(name, codebases.get(i));
                return super.loadClass(name, resolve);
            } catch (ClassNotFoundException ex) {
                i++;
            }
        }
        throw new ClassNotFoundException(name);
    }


    /**
     * Appends the URLs to the outer loader and a matching inner loader and codebase, keeping both
     * lists aligned by index.
     */
    protected void addNewPlugin(URL[] urls, String codebase) {
        for (int i = 0; i < urls.length; i++) {
            addURL(urls[i]);
        }
        innerLoaders.add(new URLClassLoader(urls));
        codebases.add(codebase);
    }
}
