/*
 * An Exporter that does not export listeners itself: it registers them with the shared
 * AgregateEventListener and returns that object's proxy, and unexport unregisters the listener
 * again.
 */
package hu.lanlerex.irt.jgrid.browser.event;

import java.rmi.Remote;
import java.rmi.server.ExportException;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;
import net.jini.core.event.RemoteEventListener;
import net.jini.export.Exporter;

public class BrowserEventListenerExporter implements Exporter
{

	private AgregateEventListener agregateEL;
	private RemoteEventListener exported;
	
	public BrowserEventListenerExporter(Configuration config) throws ExportException, ConfigurationException
	{
		this.agregateEL = AgregateEventListener.getInstance(config);
	}
	
	/**
	 * Only the most recent impl is remembered, so after two exports through one instance, unexport
	 * unregisters only the second.
	 */
	public Remote export(Remote impl)
	{
		if(!(impl instanceof RemoteEventListener)){
			throw new IllegalArgumentException("This exporter exports only RemoteEventListener instances");
		}	
		this.exported = (RemoteEventListener)impl;	
		return this.agregateEL.register(this.exported);
	}
	
	/**
	 * Always reports success and ignores force.
	 */
	public boolean unexport( boolean force)
	{
		this.agregateEL.unregister(this.exported);
		return true;
	}
}
