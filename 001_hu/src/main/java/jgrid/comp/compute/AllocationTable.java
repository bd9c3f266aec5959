package jgrid.comp.compute;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The tasks of an MPI application: the record of the i-th allocation gets rank i.
 */
public class AllocationTable implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<TaskRecord> records = new ArrayList<TaskRecord>();


	public AllocationTable(TaskAllocation[] allocations) {

		for (int i = 0; i < allocations.length; i++) {
			TaskRecord r = allocations[i].getAllocationRecord();
			records.add(new TaskRecord(i, r.getTaskID(), r.getChannelHost(), r.getChannelPort()));
		}
	}


	public int getRowCount() {

		return records.size();
	}


	public Iterator getRecords() {

		return records.iterator();
	}
}
