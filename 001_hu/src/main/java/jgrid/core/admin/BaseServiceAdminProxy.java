/*
 * Serializable client-side admin object that forwards each JoinAdmin and DestroyAdmin call
 * unchanged to the backend's remote reference. Lookup attributes, groups, locators and destruction
 * are therefore all handled on the backend's side. The object keeps no state but that reference,
 * and any call can throw RemoteException when the network fails.
 */
package jgrid.core.admin;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;

import com.sun.jini.admin.DestroyAdmin;

import net.jini.admin.JoinAdmin;
import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;

/**
 * The base of the admin proxies a service hands out; the calls go to its backend.
 */
public class BaseServiceAdminProxy implements JoinAdmin, DestroyAdmin, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Held as a plain Remote and cast to RemoteServiceAdmin on each call. A reference that lacks
	 * that interface fails with ClassCastException on the first call, not at construction.
	 */
	protected final Remote backend;


	public BaseServiceAdminProxy(Remote backend) {

		this.backend = backend;
	}


	private RemoteServiceAdmin admin() {

		return (RemoteServiceAdmin) backend;
	}


	public Entry[] getLookupAttributes() throws RemoteException {

		return admin().getLookupAttributes();
	}


	public void addLookupAttributes(Entry[] attrSets) throws RemoteException {

		admin().addLookupAttributes(attrSets);
	}


	public void modifyLookupAttributes(Entry[] attrSetTemplates, Entry[] attrSets) throws RemoteException {

		admin().modifyLookupAttributes(attrSetTemplates, attrSets);
	}


	public String[] getLookupGroups() throws RemoteException {

		return admin().getLookupGroups();
	}


	public void addLookupGroups(String[] groups) throws RemoteException {

		admin().addLookupGroups(groups);
	}


	public void removeLookupGroups(String[] groups) throws RemoteException {

		admin().removeLookupGroups(groups);
	}


	public void setLookupGroups(String[] groups) throws RemoteException {

		admin().setLookupGroups(groups);
	}


	public LookupLocator[] getLookupLocators() throws RemoteException {

		return admin().getLookupLocators();
	}


	public void addLookupLocators(LookupLocator[] locators) throws RemoteException {

		admin().addLookupLocators(locators);
	}


	public void removeLookupLocators(LookupLocator[] locators) throws RemoteException {

		admin().removeLookupLocators(locators);
	}


	public void setLookupLocators(LookupLocator[] locators) throws RemoteException {

		admin().setLookupLocators(locators);
	}


	public void destroy() throws RemoteException {

		// The backend decides what destroy shuts down; this proxy only passes the call on.
		admin().destroy();
	}
}
