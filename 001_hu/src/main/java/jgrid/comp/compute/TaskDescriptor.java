package jgrid.comp.compute;

import java.io.Serializable;

/**
 * Describes an allocated task: the number of tasks of its application and its parameters, the
 * first of which is its rank (an Integer).
 */
public class TaskDescriptor implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int count;

	private final Serializable[] parameters;


	public TaskDescriptor(int count, Serializable[] parameters) {

		this.count = count;
		this.parameters = parameters;
	}


	public int getCount() {

		return count;
	}


	public Serializable[] getParameters() {

		return parameters;
	}
}
