/*
 * Minimal ServiceContext for compute services that run inside the creating JVM without lookup
 * registration. It holds only the Uuid, the exported proxy and the configuration passed in. The
 * discovery manager, login context, join manager, attributes and registration service are all
 * null, and shutdown and addLogRecord do nothing, so callers must cope with these null values.
 */
package hu.lanlerex.irt.jgrid.compute;

import java.rmi.Remote;

import javax.security.auth.login.LoginContext;

import jgrid.core.LogRecord;
import jgrid.core.ServiceContext;
import jgrid.core.discovery.GridServiceDiscoveryManager;
import jgrid.core.security.registration.RegistrationService;

import net.jini.config.Configuration;
import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;
import net.jini.id.Uuid;
import net.jini.lookup.JoinManager;

/**
 * The service context used by locale services
 */
public class LocalServiceContext
    implements ServiceContext 
{

    /**
     * serviceId starts null and is derived from id on first use.
     */
    private Uuid id;
    private ServiceID serviceId;
    private Remote serviceProxy;
    private Configuration config;
    
    
    
    public LocalServiceContext(Uuid id, Remote serviceProxy, Configuration config) 
    {
        this.id = id;
        this.serviceProxy = serviceProxy;
        this.config = config;
    }
    
    
    /**
     * There is no discovery in this context, so the method always returns null.
     */
    public GridServiceDiscoveryManager getGridServiceDiscoveryManager()
    {
        return null;
    }

    
    public LoginContext getLoginContext()
    {
        return null;
    }

    
    public Configuration getConfiguration()
    {
        return config;
    }

    
    public JoinManager getJoinManager()
    {
        return null;
    }

    
    public Entry[] getCurrentAttributes()
    {
        return null;
    }

    
    public void shutdown()
    {
        
    }

    
    public ServiceID getServiceID()
    {        
        // The ServiceID is built lazily from the same two 64-bit halves as the Uuid and cached, so
        // both identify the service identically.
        if (serviceId == null) 
            serviceId = new ServiceID(id.getMostSignificantBits(), id.getLeastSignificantBits());
        return serviceId;
    }

    
    public Uuid getServiceUuid()
    {
        return id;
    }

    
    /**
     * Returns the remote proxy produced by the exporter, not the in-JVM LocaleComputeServiceProxy
     * the factory hands out.
     */
    public Remote getServerProxy()
    {
        return serviceProxy;
    }

    
    public RegistrationService getRegistrationService()
    {
        return null;
    }

    
    public void addLogRecord(LogRecord rec)
    {
    }

}
