/*
 * Snapshot of one task for the admin view, with public final fields; compareTo orders by
 * receptionTime alone, so two records received at the same time compare as equal.
 */
package jgrid.comp.compute;

import java.io.Serializable;

import net.jini.id.Uuid;

/**
 * What a compute service tells its administrator of one task; ordered by reception time.
 */
public class TaskInformation implements Serializable, Comparable {

	private static final long serialVersionUID = 1L;

	public final long receptionTime;

	public final String owner;

	public final String hostname;

	public final Uuid taskID;

	public final int executionType;

	public final int state;

	public final long executionTime;

	public final long cpuTime;


	public TaskInformation(long receptionTime, String owner, String hostname, Uuid taskID,
			int executionType, int state, long executionTime, long cpuTime) {

		this.receptionTime = receptionTime;
		this.owner = owner;
		this.hostname = hostname;
		this.taskID = taskID;
		this.executionType = executionType;
		this.state = state;
		this.executionTime = executionTime;
		this.cpuTime = cpuTime;
	}


	public int compareTo(Object other) {

		// Long.compare avoids the overflow that subtracting two longs could give; an argument of
		// another type throws ClassCastException.
		return Long.compare(receptionTime, ((TaskInformation) other).receptionTime);
	}
}
