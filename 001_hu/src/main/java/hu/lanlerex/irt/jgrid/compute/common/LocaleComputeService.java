/*
 * In-process counterpart of the remote compute operations: it takes Task objects directly instead
 * of marshalled wrappers and declares no RemoteException. Calls follow the sequence allocate, then
 * prepare with the application's allocation table, then start, all keyed by task id. executeLocale
 * and spawnLocale run a task without going through that sequence.
 */
package hu.lanlerex.irt.jgrid.compute.common;

import jgrid.comp.compute.AllocationTable;
import jgrid.comp.compute.CouldNotPerformException;
import jgrid.comp.compute.Task;
import jgrid.comp.compute.TaskAllocation;
import jgrid.comp.compute.TaskControl;
import jgrid.comp.compute.TaskDescriptor;
import jgrid.comp.compute.TaskException;

import net.jini.core.event.RemoteEventListener;
import net.jini.id.Uuid;

public interface LocaleComputeService {

    public TaskAllocation allocateLocale(Uuid applicationID, Task task, TaskDescriptor descriptor, long duration) throws CouldNotPerformException;

    public void prepareLocale(AllocationTable appServices, Uuid taskID) throws CouldNotPerformException;

    public TaskControl startLocale(Uuid taskID) throws CouldNotPerformException;

    public Object executeLocale(Task task) throws CouldNotPerformException, TaskException;

    /**
     * Returns a TaskControl instead of a result; the listener is the target for events from the
     * running task.
     */
    public TaskControl executeLocale(Task task, RemoteEventListener listener, long duration) throws CouldNotPerformException;

    public Object spawnLocale(Task task, long duration) throws CouldNotPerformException;

    public Object getMonitor();

    /**
     * Calls the named method with the given argument types and values on the task identified by
     * taskId; it declares Throwable, so callers must handle any exception type.
     */
    public Object invokeTask(Uuid taskId, String methodName, Class[] argTypes, Object[] args) throws CouldNotPerformException, Throwable;
}
