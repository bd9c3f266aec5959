package hu.lanlerex.irt.jgrid.compute.common;

import com.sun.jini.landlord.Landlord;
import com.sun.jini.proxy.MarshalledWrapper;

import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;

import jgrid.comp.compute.AllocationTable;
import jgrid.comp.compute.CouldNotPerformException;
import jgrid.comp.compute.TaskAllocation;
import jgrid.comp.compute.TaskControl;
import jgrid.comp.compute.TaskDescriptor;
import jgrid.comp.compute.TaskException;
import jgrid.monitoring.Monitoring;

import net.jini.admin.Administrable;
import net.jini.core.event.RemoteEventListener;
import net.jini.id.Uuid;

/**
 * Server-side remote interface of the compute service. Besides the task lifecycle (allocate,
 * prepare, start, execute, spawn), it includes lease handling through Landlord, per-task control,
 * monitoring, and an admin object through Administrable.
 */
public interface RemoteComputeService
        extends Remote, RemoteTaskControl, Landlord, RemoteServiceMonitor, Monitoring, Administrable {

    /**
     * Allocates a Task object on this server.
     *
     * @param applicationID the id of the application
     * @param task Instance of the task to be allocated
     * @param descriptor Class that describes the properties of the task
     * @param duration requested duration in milliseconds.
     */
    public TaskAllocation allocate(Uuid applicationID, MarshalledTaskWrapper task, TaskDescriptor descriptor, long duration) throws RemoteException, CouldNotPerformException, IOException;

    /**
     * After all the participating services are allocated, taskIDs and appIDs are passed to all cooperating services
     *
     * @param appServices the application-wide taskID-appID
     */
    public void prepare(AllocationTable appServices, Uuid taskID) throws CouldNotPerformException, RemoteException;  //for all task

    /**
     * Same as the AllocationTable form, but takes the allocations directly. TaskAllocationProxy
     * passes its own task ID as the second argument.
     */
    public void prepare(TaskAllocation[] allocations, Uuid taskID) throws CouldNotPerformException, RemoteException; //for subprocess

    /**
     * Starts an executing thread for the given task.
     *
     * @return TaskControl object to control the started task
     */
    public TaskControl start(Uuid taskid) throws CouldNotPerformException, RemoteException;  //for each task

    /**
     * Starts an executing thread for the given tasks, blocks until the result is available.
     *
     * @param task A Task object that describes the work to be executed
     * @return MarshalledWrapper - the wrapped result of execution or exception
     */
    public MarshalledWrapper execute(MarshalledTaskWrapper task) throws RemoteException, CouldNotPerformException, TaskException;

    /**
     * Starts an executing thread for the given task
     * Keeps reference to the RemoteEventListener to notify about incoming events.
     *
     * @param listener  object to be notified from the task
     */
    public TaskControl execute(MarshalledTaskWrapper task, RemoteEventListener listener, long duration) throws RemoteException, CouldNotPerformException;

    public Object spawn(MarshalledTaskWrapper spawnedTask, long duration) throws RemoteException, CouldNotPerformException;

    /**
     * The result crosses RMI, so it must be serializable or an exported remote object.
     */
    public Object getMonitor() throws RemoteException;
}
