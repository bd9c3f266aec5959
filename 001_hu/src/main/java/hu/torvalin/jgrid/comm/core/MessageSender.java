/*
 * Process-wide sender: a lazily created singleton that keeps one OutboundLink per remote socket
 * address in a LinkManager. bsend gets or creates the link through getLink, then tries the send up
 * to maxRetry times, reconnecting between attempts. start and shutdown only move the component
 * state, and shutdown also closes every cached link.
 */
package hu.torvalin.jgrid.comm.core;

import hu.torvalin.jgrid.comm.ManagedComponent;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Üzenetküldő einstancia.
 * Singleton sablon.
 * Az üzenetküldés lokális megvalósítása.
 */
public class MessageSender extends ManagedComponent {
    private static final String SENDER_PREFIX = MessageSender.class.getName();
    private static final String MAX_RETRY = SENDER_PREFIX + ".maxRetry";
    private static final int DEFAULT_MAX_RETRY = 5;

    private final Properties config;
    private final LinkManager addressMap;
    private int maxRetry;

    private static MessageSender INSTANCE;

    /**
     * Only the first config counts. Later calls get the same instance until cleanUp sets it back
     * to null.
     */
    public static synchronized MessageSender getInstance( Properties config) {
        if ( INSTANCE == null) {
            INSTANCE = new MessageSender( config);
        }
        return INSTANCE;
    }

    private MessageSender( Properties config) {
        super( "MessageSender");
        this.config = (Properties) config.clone();
        maxRetry = DEFAULT_MAX_RETRY;
        if ( config.containsKey( MAX_RETRY)) {
            maxRetry = Integer.parseInt( config.getProperty( MAX_RETRY));
        }
        // Links idle longer than 5 * 60 * 1000 = 300000 ms, five minutes, count as old when the
        // manager purges.
        addressMap = new LinkManager( 5 * 60 * 1000);
        log = Logger.getLogger( getClass().getName());
        Level logLevel = null;
        if ( config.containsKey( getClass().getName() + ".logLevel")) {
            logLevel = Level.parse( config.getProperty( getClass().getName() + ".logLevel"));
        }
        log.setLevel( logLevel);
    }
    
    static void cleanUp() {
        INSTANCE = null;
    }

    /**
     * Blocking send
     * Returns if the sending is succesfull.
     * Sending might fail because of
     * <ul>
     * <li>Communication errors between the hosts.
     * <li>Sending an invalid recipient address.
     * </ul>
     *
     * @param remote address of the clients message processor
     * @param sender address of the sender of the message
     * @param message contains the data to be sent
     * @throws InterruptedException
     */
    public void bsend( SocketAddress remote, TaskAddress sender, TaskAddress recipient,  ByteBuffer message) throws IOException, InterruptedException {
        assertState( RUNNING);
        OutboundLink link = getLink( remote);
        if ( log.isLoggable( Level.FINER)) {
            log.log( Level.FINER, "Sending data", new Object[] { link, sender, recipient, message});
        }
        Exception lastException = null;
        int sleep = 100;
        // With the default maxRetry of 5, the waits after failures are 100, 200, 400, 800 and 1600
        // ms, 3100 ms in all, and the link reconnects after each one. Any Exception from send
        // counts as a failure. An exception from reConnect, or an interrupt during the sleep,
        // leaves the method at once.
        for ( int i = 0; i < maxRetry; i++) {
            try {
                link.send( sender, recipient, message);
                if ( log.isLoggable( Level.FINER)) {
                    log.finer("Message sent");
                }
                return;
            } catch ( Exception e) {
                Thread.sleep( sleep);
                sleep <<= 1;
                lastException = e;
                link.reConnect();
            }
        }
        // Reached only when every attempt failed. With a maxRetry of 0 or less no send is tried
        // and lastException stays null.
        throw new IOException( "Failed to send message. Reason:" + lastException);
    }
    
    public void start () {
        log.fine( "Starting up");
        assertState( CREATED);
        setState( RUNNING);
        log.fine( "Up and running");
    }
    
    public void shutdown() {
        log.fine( "Shutting down");
        assertState( RUNNING);
        setState( STOPPING);
        addressMap.clear();
        setState( STOPPED);
        log.fine( "Terminated");
    }
    
    private OutboundLink getLink( SocketAddress remote) throws IOException {
        OutboundLink result = null;
        boolean isNew = false;
        // The lock makes lookup and insert one step, so two threads sending to a new remote share
        // one link.
        synchronized ( addressMap) {
            if ( addressMap.containsKey( remote)) {
                result = (OutboundLink) addressMap.get( remote);
            } else {
                if ( log.isLoggable( Level.FINEST)) {
                    log.log( Level.FINEST, "Creating connection", remote);
                }
                result = new OutboundLink( remote);
                addressMap.put( remote, result);
                isNew = true;
            }
        }
        // The connect runs outside the lock, so a slow connect doesn't block lookups for other
        // remotes. A failed first connect is ignored and left to bsend, whose retries reconnect.
        if ( isNew) {
            try {
                result.reConnect();
            } catch ( IOException ioe) {
            } catch ( InterruptedException ie) {}
        }
        return result;
    }

    public Properties getConfig() {
        return config;
    }
}
