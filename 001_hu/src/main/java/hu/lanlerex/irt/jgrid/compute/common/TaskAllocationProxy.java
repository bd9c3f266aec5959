package hu.lanlerex.irt.jgrid.compute.common;

import ibis.ipl.ReceivePortIdentifier;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.HashMap;

import jgrid.comp.compute.AllocationTable;
import jgrid.comp.compute.CouldNotPerformException;
import jgrid.comp.compute.TaskAllocation;
import jgrid.comp.compute.TaskControl;
import jgrid.comp.compute.TaskRecord;

import net.jini.core.lease.Lease;
import net.jini.id.Uuid;

/**
 * Serializable client-side handle for one allocated task. Its calls reach the backend with the
 * record's task ID. Identity comes from the application ID alone.
 */
public class TaskAllocationProxy implements TaskAllocation, Serializable, PortIdentifierAccess {

    final RemoteComputeService backend;
    final Uuid appID;
    final TaskRecord record;
    final Lease lease;
    //receive port identifiers keyed by port name
    final HashMap receivePortIdentifiers = new HashMap();

    private static final long serialVersionUID = 2L;

    /**
     * Provides a remote <code>TaskAllocation</code> instance.
     *
     * @param computeService The backend <code>RemoteComputeService</code> instance
     * @param appid the application ID
     */
    public TaskAllocationProxy(Remote computeService, Uuid appid, TaskRecord record, Lease lease) {

        // record and lease may be null. start and prepare dereference record, so they need it to
        // be set.
        if (computeService == null || appid == null) {
            throw new IllegalArgumentException("Cannot accept null arguments");
        }
        this.backend = (RemoteComputeService) computeService;
        this.appID = appid;
        this.record = record;
        this.lease = lease;
    }

    /**
     * Returns the hash code value for this <code>TaskAllocationProxy</code>.
     * Uses the hash code of the application ID.
     *
     * @return  a hash code value for this object.
     */
    public int hashCode() {
        // appID is non-null after both construction and deserialization, so this always returns
        // appID's hash.
        return (appID == null ? backend.hashCode() : appID.hashCode());
    }

    /**
     * Compares the specified object with this <code>TaskAllocationProxy</code>
     * for equality. Returns <tt>true</tt> if the given object is a
     * <code>TaskAllocation</code> instance with the same application ID.
     *
     * @param o the object to compare with this <code>TaskAllocationProxy</code>
     *            instance
     * @return <tt>true</tt> if the specified object is equal to this
     *         <code>TaskAllocationProxy</code>; otherwise <tt>false</tt>.
     */
    public boolean equals(Object o) {
        // Backend, record and lease are ignored. Two allocations of different tasks in the same
        // application compare equal.
        if ((o instanceof TaskAllocation)
                && (((TaskAllocation) o).getApplicationID().equals(appID))) {
            return true;
        }

        return false;
    }

    /**
     * Returns a string representation of this <code>TaskAllocationProxy</code> object,
     * built from the class name and the application ID.
     *
     * @return a <code>String</code> representation of this
     *         <code>TaskAllocationProxy</code> object.
     */
    public String toString() {
        return getClass().getName() + '@' + appID.toString();
    }

    /**
     * Performs defaultReadObject, then verifies that the backend and
     * application ID fields are non-null.
     *
     * @throws InvalidObjectException if the <code>backend</code> or
     *            <code>appID</code> field is null
     */
    private void readObject(ObjectInputStream s)
            throws IOException, ClassNotFoundException {
        // defaultReadObject assigns the final fields. The checks then restore the constructor's
        // non-null rule for backend and appID. record and lease are not checked.
        s.defaultReadObject();
        if (backend == null) {
            throw new InvalidObjectException(
                    "TaskAllocationProxy.readObject failure - backend field is null");
        }
        if (appID== null) {
            throw new InvalidObjectException(
                    "TaskAllocationProxy.taskID failure - taskID field is null");
        }
    }

    /**
     * Throws InvalidObjectException.
     */
    private void readObjectNoData() throws ObjectStreamException {
        // Rejects a stream that lacks this class's data, rather than leaving the final fields
        // null.
        throw new InvalidObjectException(
                "no data found when attempting to "+
                "deserialize TaskAllocationProxy instance");
    }

    public TaskControl start() throws CouldNotPerformException {
        try {
            // Only the message of the RemoteException is kept. The exception itself is not
            // attached as the cause.
            return backend.start(this.record.getTaskID());
        } catch (RemoteException ex) {
            throw new CouldNotPerformException("Error starting task: " + ex.getMessage());
        }
    }

    public void prepare(AllocationTable appServices) throws CouldNotPerformException {
        try {
            backend.prepare(appServices, this.record.getTaskID());
        } catch (RemoteException ex) {
            throw new CouldNotPerformException("Error perparing task: " + ex.getMessage());
        }
    }

    public void prepare(TaskAllocation[] appServices) throws CouldNotPerformException {
        try {
            backend.prepare(appServices, this.record.getTaskID());
        } catch (RemoteException ex) {
            throw new CouldNotPerformException("Error perparing task: " + ex.getMessage());
        }
    }

    public Uuid getApplicationID() {
        return appID;
    }

    public Lease getLease(){
        return lease;
    }

    public TaskRecord getAllocationRecord(){
        return record;
    }
    
    public ReceivePortIdentifier getReceivePortIdentifier(String rpName) {
        // Returns null for a name that was never set.
        return (ReceivePortIdentifier) receivePortIdentifiers.get(rpName);
    }
    /**
     * An entry with an existing name is replaced, and names absent from rpIds stay. A null array
     * throws NullPointerException.
     */
    public void setReceivePortIdentifiers(ReceivePortIdentifier[] rpIds) {
        for (int i = 0; i < rpIds.length; i++) {
            receivePortIdentifiers.put(rpIds[i].name(), rpIds[i]);
        }
    }
}
