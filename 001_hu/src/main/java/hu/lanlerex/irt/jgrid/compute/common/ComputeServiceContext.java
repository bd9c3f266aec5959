/*
 * Process-wide holder of the service id and the local compute service implementation, each of
 * which can be set only once.
 */
package hu.lanlerex.irt.jgrid.compute.common;

import net.jini.id.Uuid;

public class ComputeServiceContext {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static ComputeServiceContext instance = new ComputeServiceContext();

    private Uuid serviceId;
    private LocaleComputeService serviceImpl;

    private ComputeServiceContext() {}

    public static ComputeServiceContext getInstance() {
        return instance;
    }

    public Uuid getServiceId() {
        return serviceId;
    }

    public void setServiceId(Uuid remoteId) {
        // Write-once: the first non-null id is kept and any later call throws
        // IllegalStateException, even with an equal id. Passing null leaves the field unset, so a
        // later call can still set it.
        if (serviceId == null) this.serviceId = remoteId;
        else throw new IllegalStateException("ServiceId already set by LocaleComputeService.");
    }

    public LocaleComputeService getServiceImpl() {
        return serviceImpl;
    }

    public void setServiceImpl(LocaleComputeService serviceImpl) {
        // Follows the same write-once rule as the service id.
        if (this.serviceImpl == null) this.serviceImpl = serviceImpl;
        else throw new IllegalStateException("ServiceImpl already set by LocaleComputeService.");
    }
}
