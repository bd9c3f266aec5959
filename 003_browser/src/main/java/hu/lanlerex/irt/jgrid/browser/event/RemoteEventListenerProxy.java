/*
 * Serializable listener proxy that forwards each notify to the shared backend along with its fixed
 * Uuid key, so one exported object serves many listeners.
 */
package hu.lanlerex.irt.jgrid.browser.event;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;

import jgrid.core.proxy.CloneableProxy;

import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.event.UnknownEventException;
import net.jini.id.Uuid;

public class RemoteEventListenerProxy implements RemoteEventListener, CloneableProxy, Serializable
{
	private JGridRemoteEventListener backend;
	private Uuid listenerID;
	
	RemoteEventListenerProxy(){}
	
	RemoteEventListenerProxy(Remote backend, Uuid listenerID)
	{
		// Throws ClassCastException if the backend does not implement JGridRemoteEventListener.
		this.backend = (JGridRemoteEventListener)backend;
		this.listenerID = listenerID;
	}
	
	public void notify(RemoteEvent theEvent) throws UnknownEventException, RemoteException
	{
		backend.notify(this.listenerID, theEvent);
	}
	
	/**
	 * Keeps the same listener key and only swaps the backend.
	 */
	public Object clone(Remote backend) 
	{
		return new RemoteEventListenerProxy((JGridRemoteEventListener)backend,listenerID);
	}
}
