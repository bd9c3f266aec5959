package jgrid.comp.compute;

import java.io.IOException;
import java.rmi.RemoteException;

import net.jini.core.event.RemoteEventListener;
import net.jini.id.Uuid;

/**
 * A service that runs the tasks of its clients.
 */
public interface ComputeService {

	/**
	 * Allocates a task of an MPI application; it runs when its allocation is started.
	 */
	TaskAllocation allocate(Uuid applicationID, Task task, TaskDescriptor descriptor, long leaseDuration)
			throws IOException, CouldNotPerformException, RemoteException;


	TaskControl attach(Uuid taskID) throws RemoteException;


	/**
	 * Runs the task asynchronously: its result, or its TaskException, arrives as a RemoteEvent.
	 */
	TaskControl execute(Task task, RemoteEventListener listener, long leaseDuration)
			throws IOException, CouldNotPerformException, RemoteException;


	/**
	 * Runs the task and returns its result.
	 */
	Object execute(Task task)
			throws ClassNotFoundException, TaskException, IOException, CouldNotPerformException, RemoteException;


	/**
	 * Starts the task and returns a proxy that implements its interfaces and TaskControl.
	 */
	Object spawn(Task task, long leaseDuration)
			throws ClassNotFoundException, IOException, CouldNotPerformException, RemoteException;
}
