package jgrid.comp.compute;

import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;

import jgrid.comp.Controllable;

import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.lease.Lease;

/**
 * The client's handle on a task that runs on a compute service.
 */
public interface TaskControl extends Controllable, Checkpointable {

	Lease getLease();


	/**
	 * The listener gets a RemoteEvent with the task's new state (an Integer) at each change.
	 */
	EventRegistration registerListener(RemoteEventListener listener) throws CouldNotPerformException, RemoteException;


	/**
	 * @return The trace the task writes through its GRMMonitor, until it is finished.
	 */
	InputStream getTraceFile() throws IOException;
}
