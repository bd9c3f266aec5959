package jgrid.core.proxy;

import java.io.Serializable;
import java.rmi.Remote;
import java.util.Arrays;

import net.jini.id.Uuid;
import net.jini.security.TrustVerifier;
import net.jini.security.proxytrust.TrustEquivalence;

/**
 * Trusts the proxies that ConstrainableProxyFactory made of this service: a smart proxy of one of
 * the given classes, the service's Uuid, and a server proxy trust equivalent to the service's own.
 */
public class ProxyVerifier implements TrustVerifier, Serializable {

	private static final long serialVersionUID = 1L;

	private final Class[] proxyClasses;

	private final Remote serverProxy;

	private final Uuid uuid;


	public ProxyVerifier(Class[] proxyClasses, Remote serverProxy, Uuid uuid) {

		this.proxyClasses = proxyClasses;
		this.serverProxy = serverProxy;
		this.uuid = uuid;
	}


	public boolean isTrustedObject(Object obj, TrustVerifier.Context ctx) {

		ConstrainableProxyFactory.Handler h = ConstrainableProxyFactory.handlerOf(obj);
		return h != null && uuid.equals(h.uuid)
				&& Arrays.asList(proxyClasses).contains(h.smartProxy.getClass())
				&& ((TrustEquivalence) serverProxy).checkTrustEquivalence(h.serverProxy);
	}
}
