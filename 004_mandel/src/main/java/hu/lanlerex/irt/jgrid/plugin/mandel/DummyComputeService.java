/*
 * Runs compute tasks in this process instead of on a remote host. Only execute(Task, listener,
 * lease) does work: it runs the task on a new thread and reports the outcome as a RemoteEvent to
 * the listener given at construction. The other compute operations throw
 * UnsupportedOperationException. Event id 7880 carries the task's return value and 7879 a
 * TaskException wrapping what the task threw. The payload travels as a MarshalledObject in the
 * event's registration-object slot, where Listener reads it.
 */
package hu.lanlerex.irt.jgrid.plugin.mandel;

import java.io.IOException;
import java.io.Serializable;
import java.rmi.MarshalledObject;
import java.rmi.RemoteException;

import jgrid.comp.compute.ComputeService;
import jgrid.comp.compute.CouldNotPerformException;
import jgrid.comp.compute.Task;
import jgrid.comp.compute.TaskAllocation;
import jgrid.comp.compute.TaskControl;
import jgrid.comp.compute.TaskDescriptor;
import jgrid.comp.compute.TaskException;

import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.event.UnknownEventException;
import net.jini.id.ReferentUuid;
import net.jini.id.Uuid;
import net.jini.id.UuidFactory;

@SuppressWarnings("serial")
public class DummyComputeService implements ComputeService, ReferentUuid, Serializable {

    /**
     * Receiver of every result event; with the no-argument constructor it stays null, and the
     * notify call then fails inside the catch-all and is only printed.
     */
    private RemoteEventListener listener    = null;
    /**
     * Identity returned by getReferentUuid, generated once per instance.
     */
    private final Uuid  uuid        = UuidFactory.generate();
    /**
     * Event sequence number, static so it counts across all instances; each event takes the
     * current value, then increments it.
     */
    private static int  ResultSeqNum= 0;

    public DummyComputeService() {
    }


    public DummyComputeService(RemoteEventListener listener) {
        this.listener = listener;
    }


    public TaskAllocation allocate(Uuid reference_uuid, Task task, TaskDescriptor descriptor, long lease) throws IOException, CouldNotPerformException, RemoteException {
        throw new UnsupportedOperationException("allocate");
    }


    public TaskControl attach(Uuid uuid) throws RemoteException {
        throw new UnsupportedOperationException("allocate");
    }


    /**
     * Returns null at once, so the caller learns the outcome only through the event.
     */
    public TaskControl execute(final Task task, RemoteEventListener callback, long lease) throws IOException, CouldNotPerformException, RemoteException {
        Runnable r = new Runnable() {
            public void run() {
                TaskException TE = null;
                Serializable t = null;

                try {
                    t = task.execute();
                } catch (Exception e) {
                    TE = new TaskException("Task aborted with an exception.",e);
                    e.printStackTrace();
                } catch (Throwable thr) {
                    TE = new TaskException("Task caused severe error",thr);
                    thr.printStackTrace();
                }

                // 7880 marks a result and 7879 an error; Listener branches on these ids.
                long id = 7880;
                if (TE != null) {
                    t = TE;
                    id = 7879;
                }
                // send the object back to the host
                MarshalledObject mo = null;
                try {
                    // If the payload cannot be serialized, mo stays null and the event is still
                    // sent; Listener treats a null registration object as a marshalling failure.
                    mo = new MarshalledObject(t);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                
                try {
                    listener.notify(new RemoteEvent(DummyComputeService.this, id, ResultSeqNum++, mo));
                } catch (UnknownEventException e) {
                    e.printStackTrace();
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // The task runs on its own thread, so execute returns without waiting for it.
        new Thread(r).start();

        return null;
    }


    public Object execute(Task task) throws ClassNotFoundException, TaskException, IOException, CouldNotPerformException, RemoteException {
        throw new UnsupportedOperationException("allocate");
    }


    public Object spawn(Task task, long lease) throws ClassNotFoundException, IOException, CouldNotPerformException, RemoteException {
        throw new UnsupportedOperationException("allocate");
    }


    public Uuid getReferentUuid() {
        return this.uuid;
    }

}
