package jgrid.core;

import java.io.IOException;
import java.rmi.RemoteException;

import jgrid.core.admin.RemoteServiceAdmin;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;
import net.jini.discovery.DiscoveryGroupManagement;
import net.jini.discovery.DiscoveryLocatorManagement;
import net.jini.security.TrustVerifier;
import net.jini.security.proxytrust.ServerProxyTrust;

/**
 * The back end of a service that a container exports, initialises and registers. Its lookup
 * attributes, groups and locators are administered through the container's join manager.
 */
public abstract class AbstractServiceBackend implements ServerProxyTrust, RemoteServiceAdmin {

	protected ServiceContext serviceContext;


	public void setServiceContext(ServiceContext serviceContext) {

		this.serviceContext = serviceContext;
	}


	/**
	 * Called once the context is set and the backend exported.
	 */
	public abstract void init() throws Exception;


	public abstract void shutdown();


	/**
	 * @return The proxy that clients find in the lookup services.
	 */
	public abstract Object getSmartProxy();


	public abstract TrustVerifier getProxyVerifier();


	private DiscoveryGroupManagement groups() {

		return (DiscoveryGroupManagement) serviceContext.getJoinManager().getDiscoveryManager();
	}


	private DiscoveryLocatorManagement locators() {

		return (DiscoveryLocatorManagement) serviceContext.getJoinManager().getDiscoveryManager();
	}


	public Entry[] getLookupAttributes() {

		return serviceContext.getJoinManager().getAttributes();
	}


	public void addLookupAttributes(Entry[] attrSets) {

		serviceContext.getJoinManager().addAttributes(attrSets, true);
	}


	public void modifyLookupAttributes(Entry[] attrSetTemplates, Entry[] attrSets) {

		serviceContext.getJoinManager().modifyAttributes(attrSetTemplates, attrSets, true);
	}


	public String[] getLookupGroups() {

		return groups().getGroups();
	}


	public void addLookupGroups(String[] groups) throws RemoteException {

		try {
			groups().addGroups(groups);
		}
		catch (IOException e) {
			throw new RemoteException("Group discovery failed", e);
		}
	}


	public void removeLookupGroups(String[] groups) {

		groups().removeGroups(groups);
	}


	public void setLookupGroups(String[] groups) throws RemoteException {

		try {
			groups().setGroups(groups);
		}
		catch (IOException e) {
			throw new RemoteException("Group discovery failed", e);
		}
	}


	public LookupLocator[] getLookupLocators() {

		return locators().getLocators();
	}


	public void addLookupLocators(LookupLocator[] locators) {

		locators().addLocators(locators);
	}


	public void removeLookupLocators(LookupLocator[] locators) {

		locators().removeLocators(locators);
	}


	public void setLookupLocators(LookupLocator[] locators) {

		locators().setLocators(locators);
	}


	/**
	 * Shuts the service down through its container, once this call has returned.
	 */
	public void destroy() {

		new Thread() {

			public void run() {

				serviceContext.shutdown();
			}
		}.start();
	}
}
