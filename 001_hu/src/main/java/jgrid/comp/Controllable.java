package jgrid.comp;

import java.rmi.RemoteException;

/**
 * Something whose run a client can cancel, suspend and resume.
 */
public interface Controllable {

	void cancel() throws RemoteException;


	void suspend() throws RemoteException;


	void resume() throws RemoteException;
}
