/*
 * MarshalledWrapper for Task objects, built either from a task or from an existing
 * MarshalledTaskInstance; getTask unmarshals the task and casts it to Task.
 */
package hu.lanlerex.irt.jgrid.compute.common;

import com.sun.jini.proxy.MarshalledWrapper;

import java.io.IOException;

import jgrid.comp.compute.Task;

public class MarshalledTaskWrapper extends MarshalledWrapper {

    public MarshalledTaskWrapper(Task task) throws IOException {
        super(task);
    }

    public MarshalledTaskWrapper(MarshalledTaskInstance instance) {
        super(instance);
    }

    /**
     * Throws ClassCastException if the unmarshalled object is not a Task.
     */
    public Task getTask() throws ClassNotFoundException, IOException {
        return (Task)super.get();
    }

    public MarshalledTaskInstance getMarshalledTaskInstance(){
        return (MarshalledTaskInstance) super.getMarshalledInstance();
    }
}
