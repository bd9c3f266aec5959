package jgrid.core;

import java.rmi.Remote;

import net.jini.config.Configuration;
import net.jini.core.lookup.ServiceID;
import net.jini.id.Uuid;
import net.jini.lookup.JoinManager;

/**
 * What the container that runs a service backend gives it.
 */
public interface ServiceContext {

	Configuration getConfiguration();


	JoinManager getJoinManager();


	void shutdown();


	ServiceID getServiceID();


	Uuid getServiceUuid();


	/**
	 * @return The exported backend.
	 */
	Remote getServerProxy();
}
