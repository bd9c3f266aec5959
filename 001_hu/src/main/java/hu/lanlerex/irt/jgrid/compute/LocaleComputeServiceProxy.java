/*
 * Client-side ComputeService that calls a LocaleComputeService implementation directly inside the
 * same JVM. Tasks are passed as they are, without the MarshalledTaskWrapper used by
 * ComputeServiceProxy. It carries the Uuid under which ComputeServiceFactory stored the service,
 * and ReferentUuid exposes it so destroyLocaleService can find the service and its exporter.
 * attach is not available on this path.
 */
package hu.lanlerex.irt.jgrid.compute;

import hu.lanlerex.irt.jgrid.compute.common.LocaleComputeService;

import java.io.IOException;
import java.io.Serializable;
import java.rmi.RemoteException;

import jgrid.comp.compute.ComputeService;
import jgrid.comp.compute.CouldNotPerformException;
import jgrid.comp.compute.Task;
import jgrid.comp.compute.TaskAllocation;
import jgrid.comp.compute.TaskControl;
import jgrid.comp.compute.TaskDescriptor;
import jgrid.comp.compute.TaskException;
import jgrid.monitoring.Monitoring;

import net.jini.core.event.RemoteEventListener;
import net.jini.id.ReferentUuid;
import net.jini.id.Uuid;

public class LocaleComputeServiceProxy
    implements ComputeService, Serializable, Monitoring, ReferentUuid
{
    private static final long serialVersionUID = 2L;
    
    final LocaleComputeService backend;
    /**
     * The factory's registry key. It is not checked for null, and destroyLocaleService relies on
     * it being the generated Uuid.
     */
    final Uuid id;

    public LocaleComputeServiceProxy(LocaleComputeService computeService, Uuid id) {
        
        if (computeService == null) 
            throw new IllegalArgumentException("Cannot accept null arguments"); 
        
        backend = computeService;
        this.id = id;
    }
    
    
    /**
     * Forwards to allocateLocale with the task object itself. The task is not null-checked here,
     * unlike the execute variants and spawn.
     */
    public TaskAllocation allocate(Uuid AppID, Task task, TaskDescriptor desc,
            long leaseDuration) throws CouldNotPerformException, IOException
    {        
        return backend.allocateLocale(AppID, task, desc, leaseDuration);
    }

    
    public TaskControl attach(Uuid taskID) throws RemoteException
    {
        // Always throws, so callers cannot reattach to a task through a locale service.
        throw new UnsupportedOperationException("Cannot attatch to locale service.");
    }

    
    public Object execute(Task task) throws TaskException, CouldNotPerformException
    {
        if (task == null) throw new IllegalArgumentException("The Task object cannot be null.");
        // The result of executeLocale comes back directly, with no get() unwrapping as in the
        // remote proxy.
        return backend.executeLocale(task);                
    }

    
    public TaskControl execute(Task task, RemoteEventListener listener,
            long leaseDuration) throws RemoteException, IOException, CouldNotPerformException
    {
        if (task == null) throw new IllegalArgumentException("The Task object cannot be null.");
        if (listener == null) throw new IllegalArgumentException("The RemoteEventListener object cannot be null.");
        return backend.executeLocale(task, listener, leaseDuration);        
    }

    
    public Object spawn(Task task, long leaseDuration) throws RemoteException, IOException,
        CouldNotPerformException, ClassNotFoundException
    {
        if (task == null) throw new IllegalArgumentException("The Task object cannot be null.");
        // Returns whatever spawnLocale produces. The test uses it as both a Task and a
        // TaskControl.
        return backend.spawnLocale(task, leaseDuration);
    }


    public Object getMonitor() throws RemoteException
    {
        return backend.getMonitor();
    }


    /**
     * destroyLocaleService reads this value to look up and remove the service and exporter.
     */
    public Uuid getReferentUuid()
    {
        return id;
    }

}
