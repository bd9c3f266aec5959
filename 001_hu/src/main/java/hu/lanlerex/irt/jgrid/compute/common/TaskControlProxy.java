package hu.lanlerex.irt.jgrid.compute.common;

import ibis.ipl.Ibis;
import ibis.ipl.IbisException;
import ibis.ipl.PortType;
import ibis.ipl.ReadMessage;
import ibis.ipl.ReceivePort;
import ibis.ipl.ReceivePortIdentifier;
import ibis.ipl.SendPort;
import ibis.ipl.StaticProperties;
import ibis.ipl.WriteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import jgrid.comp.compute.CouldNotPerformException;
import jgrid.comp.compute.TaskControl;

import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.lease.Lease;
import net.jini.id.Uuid;

/**
 * The client's control of one task of a compute service. As the invocation handler of a spawned
 * task's proxy it runs TaskControl calls itself and sends the others to the task: over RMI, or,
 * when the service gave the receive port of its Ibis server, as Ibis messages.
 */
public class TaskControlProxy implements TaskControl, InvocationHandler, Serializable {

    private static final long serialVersionUID = 2L;

    /** The service's exported backend. */
    final RemoteComputeService backend;

    /** The task's id in the service. */
    final Uuid taskID;

    /** The id of the service that runs the task. */
    final Uuid serviceUuid;

    /** The task's lease. */
    final Lease lease;

    /** The receive ports of the service's Ibis server; empty when calls go over RMI. */
    final List<ReceivePortIdentifier> receivePortIdentifiers = new ArrayList<ReceivePortIdentifier>();

    /** The client's Ibis send port, connected to the receive port the service gave first. */
    private transient SendPort ibisSend;

    /** The client's Ibis receive port, where the service answers. */
    private transient ReceivePort ibisReply;

    /**
     * Provides the control of one task.
     *
     * @param serverProxy The exported <code>RemoteComputeService</code> backend
     * @param taskID the task's id
     * @param serviceUuid the service's id
     * @param lease the task's lease
     */
    public TaskControlProxy(Remote serverProxy, Uuid taskID, Uuid serviceUuid, Lease lease) {
        this.backend = (RemoteComputeService) serverProxy;
        this.taskID = taskID;
        this.serviceUuid = serviceUuid;
        this.lease = lease;
    }

    /**
     * Adds a receive port of the service's Ibis server: calls to the task then go as Ibis messages.
     */
    public void addReceivePortIdentifier(ReceivePortIdentifier id) {
        receivePortIdentifiers.add(id);
    }

    /**
     * Runs <code>TaskControl</code> and <code>Object</code> calls here and sends the others to the
     * task; an exception of the task's method is thrown as it is.
     *
     * @see InvocationHandler#invoke(Object, Method, Object[])
     */
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Class declaring = method.getDeclaringClass();
        if (declaring == Object.class) {
            if (method.getName().equals("equals")) {
                return Boolean.valueOf(proxy == args[0]);
            }
            if (method.getName().equals("hashCode")) {
                return Integer.valueOf(taskID.hashCode());
            }
            return "TaskControlProxy[" + taskID + "]";
        }
        if (declaring.isAssignableFrom(TaskControl.class)) {
            try {
                return method.invoke(this, args);
            }
            catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }
        Object result;
        try {
            if (receivePortIdentifiers.isEmpty()) {
                return backend.invokeTask(taskID, method.getName(), method.getParameterTypes(), args);
            }
            result = invokeIbis(method, args);
        }
        catch (InvocationTargetException e) {
            throw e.getCause();
        }
        if (result instanceof InvocationTargetException) {
            throw ((InvocationTargetException) result).getCause();
        }
        if (result instanceof Throwable) {
            throw (Throwable) result;
        }
        return result;
    }

    /**
     * Sends the call to the service's Ibis server (the receive port for the answer, the task id
     * least significant bits first, the method and its arguments) and reads back the result.
     */
    private synchronized Object invokeIbis(Method method, Object[] args) throws IOException, ClassNotFoundException {
        if (ibisSend == null) {
            try {
                PortType type = Ibis.createIbis(new StaticProperties(), null).createPortType("RPC port", new StaticProperties());
                ibisReply = type.createReceivePort("client_" + taskID, null);
                ibisReply.enableConnections();
                ibisSend = type.createSendPort("client_" + taskID);
                ibisSend.connect(receivePortIdentifiers.get(0));
            }
            catch (IbisException e) {
                throw new IOException(e.getMessage(), e);
            }
        }
        WriteMessage call = ibisSend.newMessage();
        call.writeObject(ibisReply.identifier());
        call.writeLong(taskID.getLeastSignificantBits());
        call.writeLong(taskID.getMostSignificantBits());
        call.writeString(method.getName());
        call.writeObject(method.getParameterTypes());
        call.writeObject(args);
        call.finish();
        ReadMessage answer = ibisReply.receive();
        Object result = answer.readObject();
        answer.finish();
        return result;
    }

    /**
     * @see TaskControl#cancel()
     */
    public void cancel() throws RemoteException {
        backend.cancelTask(taskID);
    }

    /**
     * @see TaskControl#suspend()
     */
    public void suspend() throws RemoteException {
        backend.suspend(taskID);
    }

    /**
     * @see TaskControl#resume()
     */
    public void resume() throws RemoteException {
        backend.resume(taskID);
    }

    /**
     * @see TaskControl#checkpoint()
     */
    public Serializable checkpoint() throws RemoteException {
        return backend.checkpoint(taskID);
    }

    /**
     * @see TaskControl#restore()
     */
    public void restore() throws RemoteException {
        backend.restore(taskID);
    }

    /**
     * @return the task's lease
     */
    public Lease getLease() {
        return lease;
    }

    /**
     * @see TaskControl#registerListener(RemoteEventListener)
     */
    public EventRegistration registerListener(RemoteEventListener listener) throws CouldNotPerformException, RemoteException {
        return backend.registerListener(taskID, listener);
    }

    /**
     * @see TaskControl#getTraceFile()
     */
    public InputStream getTraceFile() throws IOException {
        return backend.getTraceFile(taskID);
    }
}
