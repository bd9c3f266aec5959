/*
 * Creates in-process compute services and tears them down again. createLocaleService exports a new
 * ComputeServiceImpl through a Jini exporter: a TCP JERI exporter by default, or the
 * serviceExporter entry from the configuration. It then wraps the exported proxy in a
 * LocalServiceContext, initialises the service, and records both the service and the exporter in
 * static maps keyed by a fresh Uuid. The caller receives a LocaleComputeServiceProxy carrying that
 * Uuid, which destroyLocaleService reads back to shut the service down and unexport it.
 */
package hu.lanlerex.irt.jgrid.compute;

import java.rmi.Remote;
import java.util.HashMap;
import java.util.logging.Logger;

import jgrid.comp.compute.ComputeService;
import jgrid.core.ServiceContext;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;
import net.jini.export.Exporter;
import net.jini.id.ReferentUuid;
import net.jini.id.Uuid;
import net.jini.id.UuidFactory;
import net.jini.jeri.BasicILFactory;
import net.jini.jeri.BasicJeriExporter;
import net.jini.jeri.tcp.TcpServerEndpoint;

/**
 * This class is responsible for creating locale services
 */
public class ComputeServiceFactory 
{

    private static final String COMPONENT = "hu.lanlerex.irt.jgrid.compute.ComputeServiceFactory";
    private static final Logger logger = Logger.getLogger(COMPONENT);
    /**
     * Both maps are keyed by the Uuid generated in createLocaleService. An entry goes into each
     * only after init succeeds, and destroyLocaleService removes it from each.
     */
    private static final HashMap<Uuid, ComputeServiceImpl> services = new HashMap<Uuid, ComputeServiceImpl>();
    private static final HashMap<Uuid, Exporter> exporters = new HashMap<Uuid, Exporter>();
    
    
    
    /**
     * The private constructor means the class is used only through its static methods.
     */
    private ComputeServiceFactory() { };
    
    
    
    public static ComputeService createLocaleService(Configuration config) throws Exception 
    {
        //use the specified serviceExporter (from config) or create a default one
        Exporter exporter = new BasicJeriExporter(TcpServerEndpoint.getInstance(0),
                new BasicILFactory());
     
        // With a null configuration, the default exporter on an anonymous TCP port (0) is kept. A
        // ConfigurationException is only logged, which also leaves the default in place.
        if (config != null) {
            try {
                exporter = (Exporter)config.getEntry(COMPONENT, "serviceExporter",
                        Exporter.class, exporter);
            } catch (ConfigurationException e) {
                logger.config("Error reading serviceExporter from " +
                    "configuration file: " + e.getMessage());
            }
        }
        
        Uuid id = UuidFactory.generate();
        ComputeServiceImpl service = new ComputeServiceImpl();
        // Export has to happen before init so that the ServiceContext can give the service its own
        // remote proxy.
        Remote serviceProxy = exporter.export(service);        
        ServiceContext serviceContext = new LocalServiceContext(id, serviceProxy, config);
        service.setServiceContext(serviceContext);
        try {
            service.init();
        } catch (Exception e) {
            // If init fails, the exporter is forcibly unexported and the exception rethrown.
            // Nothing has been put into the maps yet.
            exporter.unexport(true);
            throw e;
        }
        services.put(id, service);
        exporters.put(id, exporter);
        
        // The caller gets a direct in-JVM proxy to the implementation, not the exported remote
        // proxy. The Uuid it carries is the key destroyLocaleService needs.
        return new LocaleComputeServiceProxy(service, id);
    }
    
    public static void destroyLocaleService(ComputeService proxy)
    {
        Uuid id;
        try {
            // A proxy that does not implement ReferentUuid raises ClassCastException here. That
            // case is only logged, and nothing is destroyed.
            id = ((ReferentUuid)proxy).getReferentUuid();
        } catch (Exception e) {
            logger.info("Cannot destroy locale service. Referent Uuid is not reachable");
            return;
        }
        // For an unknown or already destroyed Uuid, both maps return null, so a repeated call does
        // nothing.
        ComputeServiceImpl impl = services.remove(id);
        if (impl != null)
            impl.shutdown();
        Exporter exporter = exporters.remove(id);
        if (exporter != null)
            exporter.unexport(true);
    }

}
