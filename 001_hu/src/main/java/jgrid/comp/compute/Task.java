package jgrid.comp.compute;

import java.io.Serializable;

import jgrid.comp.Controllable;

/**
 * Work that a compute service runs for a client.
 */
public interface Task extends Serializable, Controllable {

	void setHostContext(HostContext context);


	Serializable execute() throws Exception;
}
