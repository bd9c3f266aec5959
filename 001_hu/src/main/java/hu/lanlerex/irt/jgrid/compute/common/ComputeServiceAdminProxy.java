/*
 * Client-side admin proxy that forwards the enable flag, the enabled-state query and the task
 * information query to a remote backend. It casts the inherited backend field to
 * RemoteComputeServiceAdmin on each call. clone builds a fresh proxy around a new backend, as
 * CloneableProxy requires.
 */
package hu.lanlerex.irt.jgrid.compute.common;

import java.rmi.Remote;

import jgrid.comp.compute.ComputeServiceAdmin;
import jgrid.comp.compute.TaskInformation;
import jgrid.core.admin.BaseServiceAdminProxy;
import jgrid.core.proxy.CloneableProxy;

public class ComputeServiceAdminProxy
        extends BaseServiceAdminProxy
        implements ComputeServiceAdmin, CloneableProxy {

    public ComputeServiceAdminProxy(Remote backend) {
        super(backend);
    }

    /**
     * The cast happens on every call, so a backend of another type fails here with
     * ClassCastException.
     */
    public void setEnabled(boolean enable) throws Exception {
        ((RemoteComputeServiceAdmin)backend).setEnabled(enable);
    }

    public boolean isEnabled() throws Exception {
        return ((RemoteComputeServiceAdmin)backend).isEnabled();
    }

    public TaskInformation[] getTaskInformation() throws Exception {
        return ((RemoteComputeServiceAdmin)backend).getTaskInformation();
    }

    /**
     * @see CloneableProxy#clone(Remote)
     */
    public Object clone(Remote newBackend) {
        return new ComputeServiceAdminProxy(newBackend);
    }
}
