/*
 * Remote per-task control, with every operation addressed by a task id. It covers checkpointing
 * and restoring, suspending and resuming, cancelling, attaching and detaching, listener
 * registration, method invocation on the task, and reading the task's trace file as a stream.
 */
package hu.lanlerex.irt.jgrid.compute.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;

import jgrid.comp.compute.CouldNotPerformException;
import jgrid.comp.compute.TaskControl;

import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEventListener;
import net.jini.id.Uuid;

public interface RemoteTaskControl extends Remote
{
    public Serializable checkpoint(Uuid taskID) throws java.rmi.RemoteException;
    public void restore(Uuid taskID) throws java.rmi.RemoteException;
    public void suspend(Uuid taskID) throws java.rmi.RemoteException;
    public void resume(Uuid taskID) throws java.rmi.RemoteException;
    public void cancelTask(Uuid taskID) throws java.rmi.RemoteException;
    public TaskControl attach(Uuid taskID) throws java.rmi.RemoteException;
    public void detach(Uuid taskID) throws java.rmi.RemoteException;
    /**
     * Returns a Jini EventRegistration for the listener; it can fail with CouldNotPerformException
     * as well as remote errors.
     */
    public EventRegistration registerListener(Uuid taskID, RemoteEventListener listener) throws CouldNotPerformException, RemoteException;
    /**
     * Declares Throwable, so a caller has to handle any exception type, not only remote or service
     * failures.
     */
    public Object invokeTask(Uuid taskID, String methodName, Class[] argTypes, Object[] args) throws RemoteException, CouldNotPerformException, Throwable;
    /**
     * The trace file comes back as an InputStream, and reading it may raise IOException beyond the
     * remote call itself.
     */
    public InputStream getTraceFile(Uuid id) throws RemoteException, IOException;
}
