package jgrid.comp.compute;

import java.io.Serializable;
import java.rmi.RemoteException;

/**
 * A task whose state can be saved and restored.
 */
public interface Checkpointable {

	Serializable checkpoint() throws RemoteException;


	void restore() throws RemoteException;
}
