package jgrid.core;

import java.rmi.Remote;

import javax.security.auth.login.LoginContext;

import jgrid.core.discovery.GridServiceDiscoveryManager;
import jgrid.core.security.registration.RegistrationService;

import net.jini.config.Configuration;
import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;
import net.jini.id.Uuid;
import net.jini.lookup.JoinManager;

/**
 * What the container that runs a service backend gives it.
 */
public interface ServiceContext {

	GridServiceDiscoveryManager getGridServiceDiscoveryManager();


	LoginContext getLoginContext();


	Configuration getConfiguration();


	JoinManager getJoinManager();


	Entry[] getCurrentAttributes();


	void shutdown();


	ServiceID getServiceID();


	Uuid getServiceUuid();


	/**
	 * @return The exported backend.
	 */
	Remote getServerProxy();


	RegistrationService getRegistrationService();


	void addLogRecord(LogRecord record);
}
