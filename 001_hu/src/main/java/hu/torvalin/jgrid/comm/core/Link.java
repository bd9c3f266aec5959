/*
 * Base class for a connection to one remote socket address. It holds the channel, a state number
 * and a logger that subclasses assign, and the time of the last activity. Subclasses call
 * updateTimeStamp when they read or send. isOlderThan compares that time with a period, and
 * LinkManager uses it to drop idle links.
 */
package hu.torvalin.jgrid.comm.core;

import java.net.SocketAddress;
import java.nio.channels.SocketChannel;
import java.util.logging.Logger;

public abstract class Link {
    /**
     * States are indexes into stateNames, which toString reads, so a new state needs a name at the
     * same position.
     */
    static final int CLOSED       = 0;
    static final int DISCONNECTED = 1;
    static final int CONNECTING   = 2;
    static final int CONNECTED    = 3;

    static final String[] stateNames = new String[] { "CLOSED", "DISCONNECTED", "CONNECTING", "CONNECTED"};
    final SocketAddress remoteNode;
    SocketChannel channel;
    int state;
    Logger log;
    long timeStamp;

    public Link( SocketAddress remoteNode) {
        this.remoteNode = remoteNode;
        state = DISCONNECTED;
        updateTimeStamp();
    }

    void updateTimeStamp() {
        timeStamp = System.currentTimeMillis();
    }

    /**
     * Megvizsgalja hogy a link vegpontok kozotti kapcsolat korabbi mint a megadott validitasi intervallum
     * @param validityPeriod milisec-ben megadott intervallum
     * @return true ha a kapcsolat korabbi mint a bemeno parameter, false egyebkent
     */
    public boolean isOlderThan( long validityPeriod) {
        // True only when the elapsed time is strictly greater than the period. With 300000 ms and
        // a last update 300001 ms ago it returns true; at exactly 300000 ms it returns false.
        if ( validityPeriod < System.currentTimeMillis() - timeStamp) {
            return true;
        } 
        return false;
    }

    /**
     * Lezarja a kapcsolatot
     */
    public abstract void close();

    public SocketAddress getRemoteNode() {
        return remoteNode;
    }

    public SocketChannel getChannel() {
        return channel;
    }

    /**
     * notify wakes one thread waiting on this link's monitor, so a waiter can react to the new
     * state.
     */
    synchronized void changeState( int newState) {
        state = newState;
        notify();
    }

    void checkState() throws InterruptedException {
        if ( state == CLOSED) {
            throw new InterruptedException ( "System shut down.");
        }
    }
    
    public String toString() {
        return getClass().getName() + "(" + stateNames[state] + "):" + remoteNode;
    }
}
