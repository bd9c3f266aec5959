/*
 * Builds dynamic proxies that wrap a service's smart proxy together with its server proxy and
 * Uuid. The wrapper answers the smart proxy's own calls and adds constraint control, trust
 * equivalence and referent identity. Handler routes each call either to itself or to the smart
 * proxy. setConstraints constrains the server proxy and clones the smart proxy around the result,
 * keeping the Uuid, so the constrained and unconstrained wrappers are equal to each other.
 * ProxyVerifier relies on handlerOf to read these fields.
 */
package jgrid.core.proxy;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.Remote;
import java.util.LinkedHashSet;
import java.util.Set;

import net.jini.core.constraint.MethodConstraints;
import net.jini.core.constraint.RemoteMethodControl;
import net.jini.id.ReferentUuid;
import net.jini.id.Uuid;
import net.jini.security.proxytrust.TrustEquivalence;

/**
 * Wraps a smart proxy so that clients can set constraints on it: the wrapper implements the smart
 * proxy's interfaces, RemoteMethodControl, TrustEquivalence and ReferentUuid (the service's Uuid).
 * New constraints go to the server proxy, and the smart proxy is cloned around the result.
 */
public class ConstrainableProxyFactory {

	private ConstrainableProxyFactory() {
	}


	public static Object create(Object smartProxy, Remote serverProxy, Uuid uuid) {

		// The empty Handler contributes RemoteMethodControl, TrustEquivalence, ReferentUuid and
		// Serializable to the interface set.
		Class[] interfaces = getInterfaces(new Object[] {smartProxy, new Handler(null, null, null)});
		// Uses the smart proxy's class loader, which must see every interface collected.
		return Proxy.newProxyInstance(smartProxy.getClass().getClassLoader(), interfaces,
				new Handler(smartProxy, serverProxy, uuid));
	}


	/**
	 * @return Every interface of the objects' classes and their superclasses, once each, but
	 *         InvocationHandler.
	 */
	public static Class[] getInterfaces(Object[] objects) {

		Set<Class> interfaces = new LinkedHashSet<Class>();
		for (int i = 0; i < objects.length; i++) {
			for (Class c = objects[i].getClass(); c != null; c = c.getSuperclass()) {
				Class[] own = c.getInterfaces();
				for (int j = 0; j < own.length; j++) {
					interfaces.add(own[j]);
				}
			}
		}
		// InvocationHandler comes from the empty Handler and is removed, so clients cannot call
		// invoke on the wrapper.
		interfaces.remove(InvocationHandler.class);
		return interfaces.toArray(new Class[interfaces.size()]);
	}


	/**
	 * Returns null for null, for non-proxies, and for proxies built with another kind of handler.
	 */
	static Handler handlerOf(Object proxy) {

		if (proxy != null && Proxy.isProxyClass(proxy.getClass())) {
			InvocationHandler h = Proxy.getInvocationHandler(proxy);
			if (h instanceof Handler) {
				return (Handler) h;
			}
		}
		return null;
	}


	static class Handler implements InvocationHandler, Serializable, RemoteMethodControl, TrustEquivalence, ReferentUuid {

		private static final long serialVersionUID = 1L;

		final Object smartProxy;

		final Remote serverProxy;

		final Uuid uuid;


		Handler(Object smartProxy, Remote serverProxy, Uuid uuid) {

			this.smartProxy = smartProxy;
			this.serverProxy = serverProxy;
			this.uuid = uuid;
		}


		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

			Class declaring = method.getDeclaringClass();
			if (declaring == Object.class) {
				if (method.getName().equals("equals")) {
					// Equality goes by Uuid only, so wrappers holding different constraints for
					// the same service are equal.
					Handler other = handlerOf(args[0]);
					return Boolean.valueOf(other != null && uuid.equals(other.uuid));
				}
				if (method.getName().equals("hashCode")) {
					return Integer.valueOf(uuid.hashCode());
				}
				// The only other Object method a proxy forwards here is toString.
				return smartProxy.getClass().getName() + "[" + uuid + "]";
			}
			// Methods of the interfaces Handler implements run on the handler; all others run on
			// the smart proxy.
			Object target = declaring.isInstance(this) ? this : smartProxy;
			try {
				return method.invoke(target, args);
			}
			catch (InvocationTargetException e) {
				// Unwrapping the cause makes callers see the smart proxy's own exception, not a
				// reflection wrapper.
				throw e.getCause();
			}
		}


		public RemoteMethodControl setConstraints(MethodConstraints constraints) {

			Remote server = (Remote) ((RemoteMethodControl) serverProxy).setConstraints(constraints);
			// The server proxy must implement RemoteMethodControl and the smart proxy
			// CloneableProxy, otherwise this cast throws.
			return (RemoteMethodControl) create(((CloneableProxy) smartProxy).clone(server), server, uuid);
		}


		public MethodConstraints getConstraints() {

			return ((RemoteMethodControl) serverProxy).getConstraints();
		}


		public boolean checkTrustEquivalence(Object obj) {

			Handler other = handlerOf(obj);
			// Trust also needs the server proxies to be trust equivalent, not only the Uuids to
			// match.
			return other != null && uuid.equals(other.uuid)
					&& ((TrustEquivalence) serverProxy).checkTrustEquivalence(other.serverProxy);
		}


		public Uuid getReferentUuid() {

			return uuid;
		}
	}
}
