/*
 * Services the browser offers a plugin: the discovered Jini services and the views that group
 * them, discovery listener registration, consoles and the logger panel, callbacks that report a
 * plugin stopping or failing, and export of remote event listeners.
 */
package hu.lanlerex.irt.jgrid.browser.plugin;

import hu.lanlerex.irt.jgrid.browser.LoggerPanel;

import java.rmi.RemoteException;

import net.jini.core.event.RemoteEventListener;
import net.jini.core.lookup.ServiceItem;
import net.jini.lookup.ServiceDiscoveryListener;

public interface BrowserContext {
    ServiceItem[] getAvailableServices();
    
    ServiceItem getSelectedService();
    
    void addDiscoveryListener(final ServiceDiscoveryListener listener);
    
    void removeDiscoveryListener(final ServiceDiscoveryListener listener);
    
    String[] getViewNames();
    
    ServiceItem[] getServicesByView(String viewName);
    
    /**
     * HelloPlugin calls this from doInit and takes its shell's input and output streams from the
     * returned console.
     */
    public Console createConsole(final Plugin plugin);
    
    LoggerPanel getLoggerPanel();
    
    void pluginStopped(final Plugin plugin);
    
    void pluginError(final Plugin plugin);
    
    RemoteEventListener exportRemoteEventListener(final RemoteEventListener listener)
        throws RemoteException;
    void unexportRemoteEventListener(final RemoteEventListener listener);
}
