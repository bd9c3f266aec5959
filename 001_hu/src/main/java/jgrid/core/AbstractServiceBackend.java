package jgrid.core;

import net.jini.security.TrustVerifier;
import net.jini.security.proxytrust.ServerProxyTrust;

/**
 * The back end of a service that a container exports, initialises and registers.
 */
public abstract class AbstractServiceBackend implements ServerProxyTrust {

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
}
