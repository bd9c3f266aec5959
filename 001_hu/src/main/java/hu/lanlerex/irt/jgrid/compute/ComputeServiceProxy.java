/*
 * Serializable client-side ComputeService that forwards every call to a RemoteComputeService
 * backend. Before a task is sent, allocate, both execute variants and spawn wrap it in a
 * MarshalledTaskWrapper. Monitoring and administration calls are passed through unchanged. Custom
 * deserialization rejects streams that lack a backend, and clone builds a new proxy around a
 * different remote reference.
 */
package hu.lanlerex.irt.jgrid.compute;

import hu.lanlerex.irt.jgrid.compute.common.MarshalledTaskWrapper;
import hu.lanlerex.irt.jgrid.compute.common.RemoteComputeService;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;

import jgrid.comp.compute.ComputeService;
import jgrid.comp.compute.CouldNotPerformException;
import jgrid.comp.compute.Task;
import jgrid.comp.compute.TaskAllocation;
import jgrid.comp.compute.TaskControl;
import jgrid.comp.compute.TaskDescriptor;
import jgrid.comp.compute.TaskException;
import jgrid.core.proxy.CloneableProxy;
import jgrid.monitoring.Monitoring;

import net.jini.admin.Administrable;
import net.jini.core.event.RemoteEventListener;
import net.jini.id.Uuid;

public class ComputeServiceProxy
    implements ComputeService, Serializable, Monitoring, CloneableProxy, Administrable
{
    private static final long serialVersionUID = 2L;

    
    /**
     * Final and set only in the constructor or by default deserialization. readObject refuses a
     * null value, so every method can dereference it.
     */
    final RemoteComputeService backend;

    /**
     * Construct a new ComputeServiceProxy.
     */
    public ComputeServiceProxy(Remote computeService) 
    {
        // Null is rejected with IllegalArgumentException. A non-null reference that does not
        // implement RemoteComputeService fails with ClassCastException on the cast below.
        if (computeService == null)
            throw new IllegalArgumentException("Cannot accept null arguments"); 
        
        backend = (RemoteComputeService) computeService;
    }
   

    /*
     * (non-Javadoc)
     * 
     * @see jgrid.comp.compute.ComputeService#allocate(net.jini.id.Uuid, jgrid.comp.compute.Task, jgrid.comp.compute.TaskDescriptor, long)
     */
    public TaskAllocation allocate(Uuid AppID, Task task, TaskDescriptor desc,
            long leaseDuration) throws CouldNotPerformException, RemoteException,
            IOException
    {
        // Unlike the execute and spawn variants, allocate does not test the task for null before
        // wrapping it.
        MarshalledTaskWrapper mtw = new MarshalledTaskWrapper(task);
        return backend.allocate(AppID, mtw, desc, leaseDuration);
    }

    /*
     * (non-Javadoc)
     * 
     * @see jgrid.comp.compute.ComputeService#attach(net.jini.id.Uuid)
     */
    public TaskControl attach(Uuid taskID) throws RemoteException
    {
        return backend.attach(taskID);
    }

    /*
     * (non-Javadoc)
     * 
     * @see jgrid.comp.compute.ComputeService#execute(jgrid.comp.compute.Task)
     */
    public Object execute(Task task) throws IOException, TaskException,
            CouldNotPerformException, RemoteException, ClassNotFoundException
    {
        if (task == null) throw new IllegalArgumentException("The Task object cannot be null.");
        MarshalledTaskWrapper mtw = new MarshalledTaskWrapper(task);
        // The backend returns a holder, and get() unwraps the actual result before it is returned
        // to the caller.
        return backend.execute(mtw).get();
    }

    /*
     * (non-Javadoc)
     * 
     * @see jgrid.comp.compute.ComputeService#execute(jgrid.comp.compute.Task,
     *      net.jini.core.event.RemoteEventListener, long)
     */
    public TaskControl execute(Task task, RemoteEventListener listener, long leaseDuration)
            throws RemoteException, IOException, CouldNotPerformException
    {
        if (task == null) throw new IllegalArgumentException("The Task object cannot be null.");
        if (listener == null) throw new IllegalArgumentException("The RemoteEventListener object cannot be null.");
        MarshalledTaskWrapper mtw = new MarshalledTaskWrapper(task);
        // Asynchronous variant: it returns a TaskControl instead of a result, and the listener and
        // lease duration are passed to the backend unchanged.
        return backend.execute(mtw, listener, leaseDuration);
    }

    /*
     * (non-Javadoc)
     * 
     * @see jgrid.comp.compute.ComputeService#spawn(jgrid.comp.compute.Task, long)
     */
    public Object spawn(Task task, long leaseDuration) throws RemoteException,
            IOException, CouldNotPerformException, ClassNotFoundException
    {
        if (task == null) throw new IllegalArgumentException("The Task object cannot be null.");
        MarshalledTaskWrapper mtw = new MarshalledTaskWrapper(task);
        // The object returned by the backend is passed back as is. The test uses it as both a Task
        // and a TaskControl.
        return backend.spawn(mtw, leaseDuration);
    }
    
    
    
    /**
     * After the default field read, a stream whose backend is null is rejected with
     * InvalidObjectException. This keeps the non-null invariant that the constructor enforces.
     */
    private void readObject(ObjectInputStream s) throws IOException,
            ClassNotFoundException
    {
        s.defaultReadObject();
        if (backend == null)
            throw new InvalidObjectException(
                    "ComputeServiceProxy.readObject failure - backend field is null");
    }

    /**
     * Serialization calls this when the stream holds no data for this class. It fails, because a
     * proxy without a backend is unusable.
     */
    private void readObjectNoData() throws ObjectStreamException
    {
        throw new InvalidObjectException(
                "no data found when attempting to deserialize ComputeServiceProxy instance");
    }
    
    
    public Object getMonitor() throws RemoteException
    {
        return backend.getMonitor();
    }

    /*
     * (non-Javadoc)
     * 
     * @see jgrid.core.proxy.CloneableProxy#clone(java.rmi.Remote)
     */
    public Object clone(Remote remote)
    {
        // Builds a fresh proxy around another remote reference. The same null and type checks as
        // in the constructor apply.
        return new ComputeServiceProxy(remote);
    }

    /*
     * (non-Javadoc)
     * 
     * @see net.jini.admin.Administrable#getAdmin()
     */
    public Object getAdmin() throws RemoteException
    {
        // The admin object comes straight from the backend, without wrapping.
        return backend.getAdmin();
    }

}
