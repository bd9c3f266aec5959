/*
 * Multiplexes many RemoteEventListeners behind one exported remote object: each registered
 * listener is stored under a fresh Uuid and handed back as a constrainable proxy carrying the
 * exported backend plus that key, and incoming notify(id, event) calls look the key up and forward
 * the event. getInstance must run before anything else, because it chooses the static exporter the
 * constructor uses. The exporter comes from the given Configuration, else from a configuration
 * file named by a system property, else a default Jeri TCP exporter. terminate unexports the
 * shared backend, after which register refuses new listeners.
 */
package hu.lanlerex.irt.jgrid.browser.event;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.ExportException;
import java.security.AccessController;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import jgrid.core.proxy.ConstrainableProxyFactory;
import jgrid.core.proxy.ProxyVerifier;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;
import net.jini.config.ConfigurationProvider;
import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.event.UnknownEventException;
import net.jini.export.Exporter;
import net.jini.id.Uuid;
import net.jini.id.UuidFactory;
import net.jini.jeri.BasicILFactory;
import net.jini.jeri.BasicJeriExporter;
import net.jini.jeri.tcp.TcpServerEndpoint;
import net.jini.security.TrustVerifier;
import net.jini.security.proxytrust.ServerProxyTrust;

import com.sun.jini.action.GetPropertyAction;

public class AgregateEventListener implements JGridRemoteEventListener, ServerProxyTrust
{
	/**
	 * Stub returned by export; every proxy and the proxy verifier embed it.
	 */
	private Remote backend;
	/**
	 * Maps each Uuid key to its registered RemoteEventListener; the concurrent map lets notify
	 * lookups run alongside register and unregister.
	 */
	private Map listenerMap;

	/**
	 * Generated once per instance; the same id goes to both ConstrainableProxyFactory and
	 * ProxyVerifier.
	 */
	private Uuid trustID;
	
	private static AgregateEventListener instance;
	/**
	 * Static and set by getInstance before the constructor runs, which needs it non-null to
	 * export.
	 */
	private static Exporter exporter;
	
	private boolean terminated;
	
	private AgregateEventListener() throws ExportException
	{
		this.terminated = false;
		
		this.listenerMap = new ConcurrentHashMap();
		
		trustID = UuidFactory.generate();
		
		this.backend = exporter.export(this);
		// Recorded as the shared instance, which getInstance returns on every later call, only
		// once it is exported: after a failed export the next getInstance tries again.
		instance = this;
	}
	
	/**
	 * Each call makes a new key, so registering the same listener twice gives two map entries and
	 * two distinct proxies.
	 */
	public RemoteEventListener register(RemoteEventListener rel) 
	{
		if (terminated) throw new IllegalStateException("the AgregateEventListener was terminated");
		
		Uuid id = UuidFactory.generate();
		this.listenerMap.put(id, rel);
		return (RemoteEventListener) ConstrainableProxyFactory.create
			(new RemoteEventListenerProxy(this.backend, id), backend, this.trustID);
	}
	
	/**
	 * An unknown id, such as one removed by unregister, is silently ignored.
	 */
	public void notify(Uuid id, RemoteEvent theEvent) throws RemoteException,
		UnknownEventException 
	{
		RemoteEventListener listener = 
			(RemoteEventListener) this.listenerMap.get(id);
		
		if( listener != null){
            listener.notify(theEvent);
        }         
	}

	/**
	 * Removes every entry whose listener equals rel, collecting the keys first and removing them
	 * in a second pass.
	 */
	public void unregister (RemoteEventListener rel) 
	{
		Set toRemove = new HashSet();
		
		Iterator iter = listenerMap.entrySet().iterator();
		while (iter.hasNext()) {
		    Map.Entry entry = (Map.Entry) iter.next();
		    
		    RemoteEventListener trel = (RemoteEventListener) entry.getValue();
		    if (trel.equals(rel)) {
		        toRemove.add(entry.getKey());
		    }
		}
		
		iter = toRemove.iterator();
		while (iter.hasNext()) {
		    listenerMap.remove(iter.next());
		}
	}
	
	public TrustVerifier getProxyVerifier()
	{
		return new ProxyVerifier(new Class[]{RemoteEventListenerProxy.class},backend,trustID);
	}

	/**
	 * Synchronized so concurrent first calls create only one instance.
	 */
	public static synchronized AgregateEventListener getInstance(Configuration config) throws ExportException
	{
		if(AgregateEventListener.instance != null){
			return AgregateEventListener.instance;
		}

		/* Look for a config file as a system property */ 
		
		if (config == null) {
            // An unset property yields the empty default, and then no configuration file is read.
            String configFile = (String) AccessController.doPrivileged
                (new GetPropertyAction
                        ("hu.lanlerex.irt.jgrid.browser.AgregateEventListener.config", ""));
            if (!"".equals(configFile)) {
                try {
                    // A bad configuration file is ignored and the code falls through to the
                    // default exporter.
                    config = ConfigurationProvider.getInstance(new String[] {configFile});
                } catch (ConfigurationException e) {
                }
            }
        }
               
       if (config != null) {
        try{
            // A missing or bad "exporter" entry leaves exporter as it was.
            exporter = (Exporter) config.getEntry
                ("hu.lanlerex.irt.jgrid.browser.event.AgregateEventListener", "exporter", Exporter.class);
        } catch (ConfigurationException e) {
      	
        	}
       }

       /* Create default if config did not result in an exporter */
       if (exporter == null) {
            // Port 0 lets the system pick a free port.
            exporter = new BasicJeriExporter
                (TcpServerEndpoint.getInstance(0), new BasicILFactory());
       }


		return new AgregateEventListener();
	}
	
	/**
	 * terminated is only set when unexport succeeds; the static instance is kept, so getInstance
	 * still returns this listener afterwards.
	 */
	public boolean terminate(boolean force) {
		terminated  = exporter.unexport(force);
		return terminated;
	}
	
}
