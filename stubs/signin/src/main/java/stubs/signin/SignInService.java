/*
 * Stand-in for the grid's sign-in service (an AuthenticationService), run by the jgrid container:
 * it knows one user and password, set by its configuration (component stubs.signin.SignInService,
 * entries user and password), answers that user's principal and refuses anyone else.
 */
package stubs.signin;

import java.rmi.RemoteException;
import java.security.Principal;
import java.util.Collections;
import java.util.Set;

import javax.security.auth.login.FailedLoginException;
import javax.security.auth.x500.X500Principal;

import jgrid.core.AbstractServiceBackend;
import jgrid.core.security.auth.AuthenticationService;

import net.jini.security.TrustVerifier;

public class SignInService extends AbstractServiceBackend implements AuthenticationService {

	private static final String COMPONENT = "stubs.signin.SignInService";

	private String user;

	private String password;


	public void init() throws Exception {

		user = (String) serviceContext.getConfiguration().getEntry(COMPONENT, "user", String.class);
		password = (String) serviceContext.getConfiguration().getEntry(COMPONENT, "password", String.class);
	}


	public Set<Principal> authenticate(String userName, char[] password) throws FailedLoginException {

		if (!user.equals(userName) || !this.password.equals(new String(password))) {
			throw new FailedLoginException("Wrong user name or password");
		}
		return Collections.<Principal>singleton(new X500Principal("CN=" + userName));
	}


	public void shutdown() {
	}


	/**
	 * Clients call the exported service itself.
	 */
	public Object getSmartProxy() {

		return serviceContext.getServerProxy();
	}


	public TrustVerifier getProxyVerifier() {

		throw new UnsupportedOperationException("no trust verification");
	}
}
