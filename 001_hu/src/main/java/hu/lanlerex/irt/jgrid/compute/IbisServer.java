/*
 * Runs the Ibis side of a ComputeServiceImpl. init creates an Ibis instance, an RPC port type with
 * a receive port named after the service Uuid, and an MPJ port type. Each incoming RPC message
 * reaches RpcUpcall, which decodes the caller's reply port, task id, method name, interface
 * classes and arguments, then starts a MessageHandler thread. That thread calls parent.invokeTask
 * and writes the result, or the Throwable raised, back over a per-task send port kept in
 * sendPorts. run only waits until shutdown sets finish and then closes the ports; init failures
 * are logged and flagged rather than thrown.
 */
package hu.lanlerex.irt.jgrid.compute;

import hu.lanlerex.irt.jgrid.compute.ibis.mpj.MPJWrapper;

import ibis.ipl.Ibis;
import ibis.ipl.IbisException;
import ibis.ipl.PortType;
import ibis.ipl.ReadMessage;
import ibis.ipl.ReceivePort;
import ibis.ipl.ReceivePortIdentifier;
import ibis.ipl.SendPort;
import ibis.ipl.StaticProperties;
import ibis.ipl.Upcall;
import ibis.ipl.WriteMessage;

import java.io.IOException;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.id.Uuid;
import net.jini.id.UuidFactory;

class IbisServer 
    extends Thread
{
    /**
     * Read and written only while holding the rpcUpcall monitor. run waits on that monitor until
     * shutdown sets this flag.
     */
    boolean finish = false;
    
    /**
     * Set when a step of init fails. init stops at the first failure, leaving the later fields
     * null.
     */
    boolean failure = false;
    Logger logger = Logger.getLogger("hu.lanlerex.irt.jgrid.compute.IbisServer");
        
    private ComputeServiceImpl parent;
    
    private SendPort serverSender;
    private Ibis ibis;

    private RpcUpcall rpcUpcall;
    PortType rpcPorttype;

    private ReceivePort serverReceiver;
    /**
     * Holds one reply send port per task Uuid. A port is created lazily on the first reply, and
     * every access synchronizes on the map itself.
     */
    private HashMap<Uuid, SendPort> sendPorts = new HashMap<Uuid, SendPort>();
    
    private PortType mpjPorttype;

    /**
     * Handles one invocation on its own thread so the upcall can return and release the incoming
     * message without waiting for the task method.
     */
    private class MessageHandler
        extends Thread
    {
        ReceivePortIdentifier clientRecvId;
        Uuid taskId;
        String name;
        Class[] ifs;
        Object[] args;
        
        public MessageHandler(ReceivePortIdentifier clientRecvId, Uuid taskId,
                String name, Class[] ifs, Object[] args)
        {
            this.clientRecvId = clientRecvId;
            this.taskId = taskId;
            this.name = name;
            this.ifs = ifs;
            this.args = args;
        }
        
        @Override
        public void run()
        {
            try
            {
                SendPort sendport;
                // The lookup and creation happen under one lock, so two concurrent calls for the
                // same task create and connect only one send port.
                synchronized (sendPorts) {
                    sendport = sendPorts.get(taskId); 
                    // if sendport is not created then we should create it
                    if (sendport == null) {                    
                        // The send port is named after the task id and connected to the receive
                        // port the client sent with its first message.
                        sendport = rpcPorttype.createSendPort(taskId.toString());
                        sendport.connect(clientRecvId);
                        sendPorts.put(taskId, sendport);
                    }                                    
                }
                Object result = null;
                try {
                    // Whatever invokeTask throws becomes the reply object itself, so the client
                    // receives either the return value or the Throwable.
                    result = parent.invokeTask(taskId, name, ifs, args);
                } catch (Throwable t) {
                    // anyhow preserve the results;
                    result = t;
                }
                // The reply is written as exactly one serialized object per request.
                WriteMessage wrm = sendport.newMessage();
                wrm.writeObject(result);
                wrm.finish();
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Error handling Ibis message.", ex);
            }
        }
    };
    
    private class RpcUpcall implements Upcall
    {
        
        RpcUpcall()
        {};

        public void upcall(ReadMessage m)
            throws IOException
        {
            logger.fine("Handling Ibis message");
            try {
                
                // The message layout has to match the sender exactly: reply port identifier, task
                // Uuid as two longs (least significant first), method name, Class[] and Object[].
                ReceivePortIdentifier clientRecvId = 
                    (ReceivePortIdentifier)m.readObject();                            
                
                // The low half is read first, while UuidFactory.create takes the most significant
                // half first. That is why msb and lsb are swapped in the call.
                long lsb = m.readLong();
                long msb = m.readLong();
                Uuid taskId = UuidFactory.create(msb, lsb);
                
                // The task's class loader is installed as the context loader while the class array
                // and arguments are deserialized, so task-specific classes can be resolved. When
                // no loader is registered, the current one stays.
                ClassLoader cl = parent.getTaskClassLoader(taskId);
                ClassLoader temp_cl = null;
                if (cl != null) {
                    temp_cl = Thread.currentThread().getContextClassLoader();
                    Thread.currentThread().setContextClassLoader(cl);
                }
                                    
                String mName = m.readString();
                Class[] ifs = (Class[])m.readObject();
                Object[] args = (Object[])m.readObject();
                // The handler captures the decoded values, so nothing is read from the message
                // after it has been started.
                MessageHandler mh = new MessageHandler(clientRecvId, taskId,
                        mName, ifs, args);
                mh.start();
                // The original context loader is put back once the message has been decoded.
                if (temp_cl != null)
                    Thread.currentThread().setContextClassLoader(temp_cl);                                                                       
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Error handling Ibis message.", ex);
            }       
            // finish runs whether or not decoding succeeded, releasing the message for the receive
            // port.
            m.finish();
        }
        
    }

    IbisServer(ComputeServiceImpl parent) 
    {
        this.parent = parent;
        // init does not throw. The caller has to check failure to find out whether the ports
        // exist.
        init();
    }
    
    ReceivePortIdentifier getServerRecvPortId() throws IOException
    {
        return serverReceiver.identifier();
    }
    
    private void init()
    {
        StaticProperties props = new StaticProperties();
        // Ibis chooses an implementation that offers the requested communication and serialization
        // capabilities, and the open world model allows instances to join later.
        props.add("communication", "OneToOne, OneToMany, ManyToOne, Reliable, AutoUpcalls, ExplicitReceipt, Poll");      
        props.add("serialization", "object");
        props.add("worldmodel", "open");

        try {
            logger.fine("Creating Ibis");
            // Create an ibis instance.
            ibis = Ibis.createIbis(props, null);
        } catch (IbisException e) {
            logger.log(Level.SEVERE, "Could not create Ibis: ", e); 
            failure = true;
            return;
        }
               
        StaticProperties portprops = new StaticProperties();
        portprops.add("communication", "ManyToOne, OneToMany, Reliable, AutoUpcalls, ExplicitReceipt");
        portprops.add("serialization", "object");
        // Create a receive port type
        try {
            rpcPorttype = 
                ibis.createPortType("RPC port", portprops);            
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Could not create RPC port type: ", e);
            failure = true;
            return;
        }
        
        try {
            rpcUpcall = new RpcUpcall();
            // The service Uuid in the port name gives each service instance its own server receive
            // port.
            String name = "server_"+parent.serviceUuid.toString();
            serverReceiver = rpcPorttype.
                createReceivePort(name, rpcUpcall);

            // Connections are enabled before upcalls, so messages are delivered to RpcUpcall from
            // then on.
            serverReceiver.enableConnections();
            serverReceiver.enableUpcalls();
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not create server ports: ", e);
            failure = true;
            return;
        }
        
        // MPJ ports are one-to-one and polled rather than upcall-driven, unlike the RPC ports.
        StaticProperties prop = new StaticProperties();
        prop.add("serialization", "object");
        prop.add("communication", "OneToOne, Reliable, ExplicitReceipt, Poll");
        
        try {
            mpjPorttype = 
                ibis.createPortType("MPJ Port", prop );
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Could not create MPJ port type: ", e);
            failure = true;
            return;
        }
    }
    
    public MPJWrapper getMPJWrapper(int size, int rank, Uuid appID)
    {
        // The wrapper shares this server's Ibis instance and MPJ port type. Both are null if init
        // failed before creating them.
        return new MPJWrapper(ibis, mpjPorttype, size, rank, appID, parent.commHost);
    }
    
    public void run()
    {
        // The loop re-checks finish after every wake-up and ignores interrupts, so only shutdown
        // ends the wait.
        synchronized( rpcUpcall ) {
            while(!finish) {
                try {
                    rpcUpcall.wait();
                } catch (InterruptedException e) {/*ignore*/};
            }
        }
        
        // Ports are closed on this thread only after finish has been observed.
        try {
            if (serverSender != null)
                serverSender.close();
            serverReceiver.close();
        } catch (IOException e) {
            logger.log(Level.WARNING, "Cannot close Ibis ports.", e);
        }
        
        logger.fine("IbisServer closed ports");        
    }
        
    /**
     * Closes the send port of a task that has ended.
     */
    void closeSendPort(Uuid taskId)
    {
        try {
            SendPort sendport;
            synchronized (sendPorts) {
                // The port is removed under the lock but closed outside it, so a slow close does
                // not block other handlers. An unknown task id does nothing.
                sendport = sendPorts.remove(taskId);
            }
            if (sendport != null)
                sendport.close();
        } catch (IOException e) {
            logger.log(Level.WARNING, "Cannot close Ibis ports.", e);
        }
    }
        
    public void shutdown()
    {
        try {
            // finish is set and notifyAll called under the same monitor that run waits on, so the
            // wake-up cannot be missed.
            synchronized( rpcUpcall ) {
                finish = true;
                rpcUpcall.notifyAll();
            }
            synchronized (sendPorts) {
                for (SendPort sendport : sendPorts.values())
                    sendport.close();
                sendPorts.clear();
            }
            // The steps share one try block, so an exception while closing a send port skips the
            // rest, including ibis.end().
            ibis.end();
        } catch (Exception e) {
            logger.warning("Exception during stopping Ibis server: "+ e.getMessage());
        }
    }

}
