/*
 * Remote backend for service administration: the enabled flag and task information.
 * ComputeServiceAdminProxy forwards its calls to these methods.
 */
package hu.lanlerex.irt.jgrid.compute.common;

import java.rmi.Remote;
import java.rmi.RemoteException;

import jgrid.comp.compute.TaskInformation;

public interface RemoteComputeServiceAdmin extends Remote {
    public void setEnabled(boolean enable) throws RemoteException;

    public boolean isEnabled() throws RemoteException;

    public TaskInformation[] getTaskInformation() throws RemoteException;
}
