/*
 * Remote interface through which listener proxies deliver an event together with the Uuid key that
 * picks the registered target.
 */
package hu.lanlerex.irt.jgrid.browser.event;

import java.rmi.Remote;
import java.rmi.RemoteException;

import net.jini.core.event.RemoteEvent;
import net.jini.core.event.UnknownEventException;
import net.jini.id.Uuid;

public interface JGridRemoteEventListener extends Remote
{
	void notify(Uuid id, RemoteEvent theEvent) throws RemoteException, UnknownEventException;
}
