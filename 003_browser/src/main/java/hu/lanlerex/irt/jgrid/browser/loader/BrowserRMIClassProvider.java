/*
 * RMI class-loader provider that delegates to the default provider, except for annotating classes
 * loaded by a PluginClassLoader, which get the codebase that loader recorded for them. main is a
 * manual check that loads and instantiates one class through a single-plugin loader.
 */
package hu.lanlerex.irt.jgrid.browser.loader;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.server.RMIClassLoader;
import java.rmi.server.RMIClassLoaderSpi;
import java.util.Collections;

public class BrowserRMIClassProvider extends RMIClassLoaderSpi
{
	/**
	 * Captured once, when the provider is constructed.
	 */
	RMIClassLoaderSpi defaultSpi = RMIClassLoader.getDefaultProviderInstance();

	public ClassLoader getClassLoader(String codebase) throws MalformedURLException
	{
		return defaultSpi.getClassLoader(codebase);
	}

	/**
	 * Arrays are annotated by their component type; the result is null if the plugin loader never
	 * recorded that class name.
	 */
	public String getClassAnnotation(Class cl)
	{
		ClassLoader loader = cl.getClassLoader();
		if(loader instanceof PluginClassLoader){
			if(cl.isArray()){
				cl = cl.getComponentType();
			}
			return ((PluginClassLoader)loader).getCodebaseFor(cl.getName());
		}
		return defaultSpi.getClassAnnotation(cl);
	}

	public Class loadClass(String codebase, String name, ClassLoader defaultLoader) throws ClassNotFoundException,MalformedURLException
	{
		return defaultSpi.loadClass(codebase,name,defaultLoader);
	}

	public Class loadProxyClass(String codebase, String[] interfaces, ClassLoader defaultLoader) throws ClassNotFoundException,MalformedURLException
	{
		return defaultSpi.loadProxyClass(codebase,interfaces,defaultLoader);
	}



	// TEST
	public static void main(String args[]) throws MalformedURLException,ClassNotFoundException
	{
		// One plugin directory paired with its codebase string; the final read blocks until input
		// arrives.
		PluginClassLoader cl = new PluginClassLoader( 
			Collections.singletonMap(new URL[] { new URL("file:qqq/") },
									"http://plugins.example/plugin-dl.jar"));
		Class cls = cl.loadClass("test.maki");

		try{ cls.newInstance(); } catch(Exception ex){ex.printStackTrace();}

		try{ System.in.read(); } catch(IOException ex){ex.printStackTrace();}
	}

}
