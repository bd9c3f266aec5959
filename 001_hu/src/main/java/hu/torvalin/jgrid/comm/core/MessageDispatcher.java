/*
 * Process-wide receiver: a lazily created singleton that reads its listening port, address factory
 * class, worker count and log level from Properties. start launches a thread for each
 * DispatcherWorker and one for the Acceptor. addLink spreads new InboundLinks over the workers.
 * receiveData reads a header and body from a link and passes the result to the MessageListener
 * registered in taskMap for the header's recipient. shutdown stops the acceptor and workers, waits
 * for the workers, and sends every listener a closed status.
 */
package hu.torvalin.jgrid.comm.core;

import hu.torvalin.jgrid.comm.ManagedComponent;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MessageDispatcher extends ManagedComponent {
    private static final String CFG_PREFIX = MessageDispatcher.class.getName();
    private static final String LOCAL_PORT = CFG_PREFIX + ".localPort";
    private static final String THREADPOOL_SIZE = CFG_PREFIX + ".threadPoolSize";
    private static final String ADRESS_FACTORY = CFG_PREFIX + ".addressFactoryClass";

    private static final int DEFAULT_PORT_NUMBER = 4242;

    private final int localPort;
    private final Properties config;
    private final Hashtable taskMap;
    private final DispatcherWorker[] threadPool;
    private final Acceptor acceptor;
    private final TaskAddressFactory addressFactory;
    private static MessageDispatcher INSTANCE;

    /**
     * Only the first call's config is used. Later calls return the same instance whatever they
     * pass, until cleanUp clears it.
     */
    public static synchronized MessageDispatcher getInstace( Properties config) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException {
        if ( INSTANCE == null) {
            INSTANCE = new MessageDispatcher( config);
        }
        return INSTANCE;
    }

    private MessageDispatcher( Properties config) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException {
        super( "MessageDispatcher");
        this.config = (Properties) config.clone();
        // The port key is required: without it Integer.parseInt gets null and throws
        // NumberFormatException.
        localPort = Integer.parseInt( config.getProperty( LOCAL_PORT));
        Class addressFactoryClass = Class.forName( config.getProperty( ADRESS_FACTORY));
        // The factory class is loaded by name and needs a public no-argument constructor. The
        // factory is passed to each link's receive to build headers.
        addressFactory = (TaskAddressFactory) addressFactoryClass.newInstance();
        // Without a threadPoolSize entry there is a single worker.
        int poolSize = 1;
        if ( config.containsKey( THREADPOOL_SIZE)) {
            poolSize = Integer.parseInt( config.getProperty( THREADPOOL_SIZE));
        }
        threadPool = new DispatcherWorker[poolSize];
        for ( int i = 0; i < threadPool.length; i++) {
            threadPool[i] = new DispatcherWorker( this, "MessageDispatcher.threadPool[" + i + "]");
            addSubComponent( threadPool[i]);
        }
        acceptor = new Acceptor( this, localPort, "MessageDispatcher.acceptor");
        addSubComponent( acceptor);
        taskMap = new Hashtable();
        log = Logger.getLogger( getClass().getName());
        Level logLevel = null;
        if ( config.containsKey( getClass().getName() + ".logLevel")) {
            logLevel = Level.parse( config.getProperty( getClass().getName() + ".logLevel"));
        }
        // With no logLevel entry this sets null, so the logger inherits its level from its parent.
        log.setLevel( logLevel);
    }

    static void cleanUp() {
        INSTANCE = null;
    }
    
    /**
     * Worker threads are started before the acceptor's, so links the acceptor hands over go to
     * started workers.
     */
    public void start() {
        log.log( Level.FINE, "Starting up");
        assertState( CREATED);
        for ( int i = 0; i < threadPool.length; i++) {
            new Thread( threadPool[i], threadPool[i].getName()).start();
        }
        new Thread( acceptor, acceptor.getName()).start();
        setState( RUNNING);
        log.log( Level.FINE, "Up and running");
    }

    public void shutdown() {
        log.log( Level.FINE, "Shutting down...");
        assertState( RUNNING);
        setState( STOPPING);
        acceptor.shutdown();
        removeSubComponent( acceptor);
        for ( int i = 0; i < threadPool.length; i++) {
            threadPool[i].shutdown();
        }
        boolean found = true;
        boolean error = false;
        // Polls until every worker reports STOPPED or ERROR, waiting up to 2 seconds between
        // rounds. The inner loop stops at the first worker still running. Interrupts are ignored,
        // so only the worker states end the loop.
        while ( found) {
            found = false;
            for ( int i = 0; i < threadPool.length && !found; i++) {
                found = DispatcherWorker.STOPPED != threadPool[i].getState() &&
                        DispatcherWorker.ERROR != threadPool[i].getState();
                error = error || DispatcherWorker.ERROR != threadPool[i].getState();
            }
            if ( found) {
                try {
                    synchronized ( this) {
                        wait( 2000);
                    }
                } catch ( InterruptedException e) {
                    ;
                }
            }
        }
        for ( int i = 0; i < threadPool.length; i++) {
            removeSubComponent( threadPool[i]);
        }
        // Every listener still registered gets a SYSTEM_CLOSED status before the map is cleared,
        // so each learns of the shutdown.
        Enumeration en = taskMap.elements();
        TaskDescriptor td;
        while ( en.hasMoreElements()) {
            td = (TaskDescriptor) en.nextElement();
            td.getListener().onMessage( new ReceiveStatus( ReceiveStatus.SYSTEM_CLOSED));
        }
        taskMap.clear();
        setState( STOPPED);
        log.log( Level.FINE, "Terminated");
    }

    public void removeListener( TaskAddress recipient) {
        assertState( RUNNING);
        if ( taskMap.containsKey( recipient)) {
            taskMap.remove( recipient);
        }
    }
    
    /**
     * Registering again for the same recipient replaces the earlier listener. Recipients are
     * matched through TaskAddress equals and hashCode in the Hashtable.
     */
    public void registerListener( TaskAddress recipient, MessageListener listener) {
        assertState( RUNNING);
        if ( listener == null) {
            throw new NullPointerException( "Registered listener must not be null!");
        }
        if ( taskMap.containsKey( recipient)) {
            removeListener( recipient);
        }
        taskMap.put( recipient, new TaskDescriptor( recipient, listener));
    }

    public int getLocalPort() {
        return localPort;
    }
    
    /**
     * <p>
     *  Az {@link Acceptor} es ezen keresztul az
     *  {@link DispatcherWorker} hivja egy uj, aktivizalt InboundLinken. 
     *  A cimzetthez tartozo uzenetfelvevo azonositasa utan a bemeneti adatokat
     *  leforditja bufferbe, ha a body vegere esik akkor hozza a ReceiveStatus
     *  objektumot es atadja a fogadonak.  
     * </p>
     * <p>
     *  Az ugyanezen tickeltetett regisztralt {@link InboundLink} objektumok 
     *  igen sok adatot kuldhetnek igen sok clienstol. Figyelni kell arra hogy
     *  amikor legelőször hívódik meg ez az eljárás a {@link Header} hossza nem
     *  feltétlenul éri el a minimális küldött üzenet hosszát.
     *  A kapcsolat lezárását a timeout vezéreli minden olvasás ezt nullázza.
     * </p>
     *  
     * @param link      Az InboundLink 
     * @throws IOException felmerult I/O hibavezetkor
     */
    public void receiveData( InboundLink link) throws IOException {
        log.log( Level.FINEST, "Receiving data", link);
        /*
         * Itt lehet fogalmazni a paralelizmust amennyiben a Headert tartalmazó esetleg nem a minimális hosszú üzenetek küldése jellemző.
         */
        Header header = link.receive( addressFactory);
        // A null header means too few bytes have arrived. The link keeps the partial header and
        // returns it whole on a later call, so returning here loses nothing.
        if ( header == null) {
            return;
        }
        TaskDescriptor recipient = (TaskDescriptor) taskMap.get( header.getRecipient()); 
        if ( recipient != null) {
            ReceiveStatus stat;
            BufferTooShortException userException = null;

            ByteBuffer bb;
            try {
                // When the body read is partial, receive returns false and the link keeps its
                // header and body buffer. On the next call the same header comes back and
                // getBuffer is asked again. The link ignores that buffer and goes on filling the
                // one it already holds.
                bb = recipient.getListener().getBuffer( header);
                if ( !link.receive( header, bb)) {
                    return;
                }
                stat = new ReceiveStatus( header, bb);
            } catch ( BufferTooShortException btse) {
                // A buffer with fewer remaining bytes than the header's length is reported to the
                // listener as a status, not rethrown.
                stat = new ReceiveStatus( btse);
            }
            if ( log.isLoggable( Level.FINEST)) {
                log.log( Level.FINEST, "Data received", stat);
            }
            recipient.getListener().onMessage( stat);
        } else {
            // With no listener for the recipient, the body is read into a throwaway buffer of
            // exactly the message length and discarded. This keeps the stream in step for the next
            // header; errors here are swallowed.
            ByteBuffer bb = ByteBuffer.allocate( header.getLength());
            try {
                link.receive( header, bb);
            } catch ( BufferTooShortException btse) {
                // ez most nem kezelt exception
            } catch ( IOException ioe) {
                // ez most nem kezelt exception
            }
            if ( log.isLoggable( Level.FINEST)) {
                log.log( Level.FINEST, "Message dropped", header);
            }
        }
    }
    
    void addLink( InboundLink link) {
        // floorMod keeps the index between 0 and poolSize - 1 even for negative hash codes. A hash
        // of -7 with 3 workers gives 2, where % would give -1.
        int index = Math.floorMod( link.hashCode(), threadPool.length);
        if ( log.isLoggable( Level.FINEST)) {
            log.log( Level.FINEST, "Adding link", new Object[] { link, new Integer( index)});
        }
        threadPool[index].addLink( link);
    }

    public Properties getConfig() {
        return config;
    }
}
