/*
 * Typed MarshalledInstance for Task objects. Construction marshals the task, with optional
 * context, and each getTask method unmarshals through the base get and casts the result back to
 * Task.
 */
package hu.lanlerex.irt.jgrid.compute.common;

import java.io.IOException;
import java.util.Collection;

import jgrid.comp.compute.Task;

import net.jini.io.MarshalledInstance;

public class MarshalledTaskInstance extends MarshalledInstance {

    public MarshalledTaskInstance(Task task) throws IOException {
        super(task);
    }

    public MarshalledTaskInstance(Task task, Collection infrequentContext) throws IOException {
        super(task, infrequentContext);
    }

    /**
     * Equality requires the other object to be this subtype; a plain MarshalledInstance is never
     * equal, even when it holds the same bytes.
     */
    public boolean equals(Object that) {
        if (that instanceof MarshalledTaskInstance) return super.equals(that);
        else return false;
    }

    /**
     * The flag is passed to the base get, which checks codebase integrity when it is true. A
     * ClassCastException follows if the stored object is not a Task.
     */
    public Task getTask(boolean verifyCodebaseIntegrity) throws ClassNotFoundException, IOException {
        return (Task)super.get(verifyCodebaseIntegrity);
    }

    public Task getTask(ClassLoader defaultLoader, boolean verifyCodebaseIntegrity, ClassLoader verifierLoader, Collection infrequentContext) throws ClassNotFoundException, IOException {
        return (Task) super.get(defaultLoader, verifyCodebaseIntegrity, verifierLoader, infrequentContext);
    }
}
