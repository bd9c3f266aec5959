/*
 * A URL class loader over the union of all plugins' URLs that also keeps one inner URLClassLoader
 * and one codebase string per plugin. Loading a name probes the inner loaders in order and records
 * the codebase of the plugin whose own loader defined it. The class actually returned comes from
 * this combined loader, so all plugins share one namespace. getCodebaseFor exposes the record for
 * RMI annotation.
 */
package hu.lanlerex.irt.jgrid.browser.loader;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * PluginClassLoader
 * ahol sok plugin er, es
 * mindengyik lehet tobbnek statikus deplymet resze
 */
public class PluginClassLoader extends URLClassLoader
{

	/**
	 * Parallel to codebases: index i of one list matches index i of the other.
	 */
	protected List innerLoaders = new ArrayList();

	/**
	 * Class name to plugin codebase; only filled as classes are loaded.
	 */
	protected Map classToCodebase;

	protected List codebases = new ArrayList();
	
	/**
	 * Keys are URL arrays, values are codebase strings; the map's iteration order fixes the
	 * probing order.
	 */
	public PluginClassLoader(Map pluginResurces)
	{
		super( getAllURLs(pluginResurces));
		classToCodebase = new HashMap(100);

		Iterator iter = pluginResurces.keySet().iterator();
		while (iter.hasNext()) {
			URL urls[] = (URL[])iter.next();
			String codebase = (String)pluginResurces.get(urls);
			innerLoaders.add(new URLClassLoader(urls));
			codebases.add(codebase);
		}
	}

	private static URL[] getAllURLs(Map pluginResurces)
	{
		List urlList = new ArrayList();
		Iterator iter = pluginResurces.keySet().iterator();
		while (iter.hasNext()) {
			URL urls[] = (URL[]) iter.next();
			// A null key is rejected before the superclass is built.
			if(urls == null){
				throw new IllegalArgumentException("Map contains illegal null key");
			}
			for(int i=0; i<urls.length; i++){
				urlList.add(urls[i]);
			}
		}
		
		return (URL[])urlList.toArray(new URL[urlList.size()]);
	}

	/**
	 * Example: a class found only in the second plugin makes the first inner loader throw, i
	 * becomes 1, and codebases[1] is recorded. A class found through parent delegation has a
	 * different loader, so nothing is recorded. super.loadClass(name) calls the overridden
	 * two-argument form, so the probing runs twice.
	 */
	public Class loadClass(String name) throws ClassNotFoundException 
	{

		int i=0;
		Iterator iter = innerLoaders.iterator();
		while(iter.hasNext()){
			URLClassLoader cl = (URLClassLoader)iter.next();
			try{
				Class cls = cl.loadClass(name);
				// only record the codebase when this plugin's own loader defined the class
				ClassLoader tmpCL = cls.getClassLoader();
				if( (tmpCL!=null) && tmpCL.equals(cl)){
					classToCodebase.put(name, codebases.get(i));
				}
			
				return super.loadClass(name);
			}catch(ClassNotFoundException e){
				i++;
			}
		}

		throw new ClassNotFoundException(name);
	}

	public String getCodebaseFor(String name)
	{
		return (String)classToCodebase.get(name);
	}


	/**
	 * Same probing as the one-argument form, synchronized and passing resolve through.
	 */
	protected synchronized Class loadClass(String name, boolean resolve) throws ClassNotFoundException 
	{

		int i=0;
		Iterator iter = innerLoaders.iterator();
		while(iter.hasNext()){
			URLClassLoader cl = (URLClassLoader)iter.next();
			try{
				Class cls = cl.loadClass(name);

				ClassLoader tmpCL = cls.getClassLoader();
				if( (tmpCL!=null) && tmpCL.equals(cl)){
					classToCodebase.put(name, codebases.get(i));

				}

				return super.loadClass(name,resolve);
			}catch(ClassNotFoundException e){
				i++;
			}
		}

		throw new ClassNotFoundException(name);
	}

	/**
	 * Adds the URLs to the combined search path and appends a new inner loader, so earlier plugins
	 * are still probed first.
	 */
	protected void addNewPlugin(URL urls[], String codebase)
	{
		for(int i=0; i<urls.length; i++){
			addURL(urls[i]);
		}
		innerLoaders.add(new URLClassLoader(urls));
		codebases.add(codebase);
	}

}
