/*
 * Stores links in a synchronized Hashtable under a key chosen by the caller, such as a remote
 * socket address. Links that have been idle longer than a validity period, given in milliseconds,
 * can be closed and dropped.
 */
package hu.torvalin.jgrid.comm.core;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Kapcsolat objektumokat tarol ahol a kuldo vegpontot kell kulcskent megadni.
 */
public class LinkManager {

    final Hashtable links;
    long validityPeriod;

    public LinkManager( long validityPeriod) {
        this.validityPeriod = validityPeriod;
        links = new Hashtable();
    }

    public void put( Object key, Link link) {
        this.links.put( key, link);
    }

    public Link get( Object key) {
        return (Link) links.get( key);
    }

    public boolean containsKey( Object key) {
        return links.containsKey( key);
    }

    /**
     * Every link is closed before the table is emptied, so links dropped here don't keep their
     * sockets open.
     */
    public void clear() {
        Enumeration en = links.elements();
        Link link;
        while ( en.hasMoreElements()) {
            link = ( Link) en.nextElement();
            link.close();
        }
        links.clear();
    }

    public void remove( Object key) {
        links.remove( key);
    }

    public void purgeOldLinks() {
        purgeOldLinks( validityPeriod);
    }

    /**
     * Each link whose isOlderThan reports true for the given period is removed from the table and
     * then closed; younger links stay.
     */
    public void purgeOldLinks( long validityPeriod) {
        Enumeration en = links.keys();
        Object key;
        Link link;
        while ( en.hasMoreElements()) {
            key = en.nextElement();
            link = ( Link) links.get( key);
            if (link.isOlderThan( validityPeriod)) {
                links.remove( key);
                link.close();
            }
        }
    }
}
