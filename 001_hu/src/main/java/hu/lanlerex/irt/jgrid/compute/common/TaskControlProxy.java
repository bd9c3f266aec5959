package hu.lanlerex.irt.jgrid.compute.common;

import ibis.ipl.ReceivePortIdentifier;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import jgrid.comp.compute.CouldNotPerformException;
import jgrid.comp.compute.TaskControl;

import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.lease.Lease;
import net.jini.id.Uuid;

/**
 * The client's control of one task of a compute service. As the invocation handler of a spawned
 * task's proxy it runs TaskControl calls itself and sends the others to the task.
 */
public class TaskControlProxy implements TaskControl, InvocationHandler, Serializable {

	private static final long serialVersionUID = 2L;

	final RemoteComputeService backend;

	final Uuid taskID;

	final Uuid serviceUuid;

	final Lease lease;

	final List<ReceivePortIdentifier> receivePortIdentifiers = new ArrayList<ReceivePortIdentifier>();


	public TaskControlProxy(Remote serverProxy, Uuid taskID, Uuid serviceUuid, Lease lease) {

		this.backend = (RemoteComputeService) serverProxy;
		this.taskID = taskID;
		this.serviceUuid = serviceUuid;
		this.lease = lease;
	}


	public void addReceivePortIdentifier(ReceivePortIdentifier id) {

		receivePortIdentifiers.add(id);
	}


	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

		Class declaring = method.getDeclaringClass();
		if (declaring == Object.class) {
			if (method.getName().equals("equals")) {
				return Boolean.valueOf(proxy == args[0]);
			}
			if (method.getName().equals("hashCode")) {
				return Integer.valueOf(taskID.hashCode());
			}
			return "TaskControlProxy[" + taskID + "]";
		}
		if (declaring.isAssignableFrom(TaskControl.class)) {
			try {
				return method.invoke(this, args);
			}
			catch (InvocationTargetException e) {
				throw e.getCause();
			}
		}
		try {
			return backend.invokeTask(taskID, method.getName(), method.getParameterTypes(), args);
		}
		catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}


	public void cancel() throws RemoteException {

		backend.cancelTask(taskID);
	}


	public void suspend() throws RemoteException {

		backend.suspend(taskID);
	}


	public void resume() throws RemoteException {

		backend.resume(taskID);
	}


	public Serializable checkpoint() throws RemoteException {

		return backend.checkpoint(taskID);
	}


	public void restore() throws RemoteException {

		backend.restore(taskID);
	}


	public Lease getLease() {

		return lease;
	}


	public EventRegistration registerListener(RemoteEventListener listener) throws CouldNotPerformException, RemoteException {

		return backend.registerListener(taskID, listener);
	}
}
