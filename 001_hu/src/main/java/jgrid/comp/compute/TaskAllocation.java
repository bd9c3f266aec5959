package jgrid.comp.compute;

import net.jini.core.lease.Lease;
import net.jini.id.Uuid;

/**
 * A task allocated on a compute service for an MPI application.
 */
public interface TaskAllocation {

	TaskControl start() throws CouldNotPerformException;


	void prepare(AllocationTable table) throws CouldNotPerformException;


	void prepare(TaskAllocation[] allocations) throws CouldNotPerformException;


	Uuid getApplicationID();


	Lease getLease();


	TaskRecord getAllocationRecord();
}
