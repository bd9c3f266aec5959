package jgrid.core.security.auth;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.security.Principal;
import java.util.Set;

import javax.security.auth.login.LoginException;

/**
 * A service that signs users in to the grid by name and password.
 */
public interface AuthenticationService extends Remote {

	/**
	 * @return The principals of the user to add to the client's Subject, among them an
	 *         X500Principal "CN=&lt;user name&gt;", the name the client shows.
	 * @throws LoginException If the name or the password is wrong.
	 */
	Set<Principal> authenticate(String userName, char[] password)
			throws LoginException, RemoteException;
}
