package jgrid.core.security.auth;

import java.awt.EventQueue;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.security.Principal;
import java.util.Collections;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.jini.config.Configuration;
import net.jini.core.lookup.ServiceItem;
import net.jini.security.BasicProxyPreparer;
import net.jini.security.ProxyPreparer;

/**
 * Logs a user in to the grid through an AuthenticationService: asks for the user name and
 * password, has the service check them and adds the principals it answers to the Subject; logout
 * takes them away. The service's proxy is prepared by a BasicProxyPreparer; the name and the
 * password are asked in a dialog.
 */
public class JGridLoginModule {

	private final Subject subject;

	private final ProxyPreparer preparer = new BasicProxyPreparer();

	private final CallbackHandler handler = new DialogHandler();

	private AuthenticationService authService;

	private Set<Principal> principals = Collections.emptySet();


	/**
	 * @param config The caller's configuration, which the module reads nothing from (it may be
	 *        null).
	 */
	public JGridLoginModule(Configuration config, Subject subject) {

		this.subject = subject;
	}


	/**
	 * @param item The item of the service to log in through.
	 */
	public void setAuthService(ServiceItem item) throws RemoteException {

		authService = (AuthenticationService) preparer.prepareProxy(item.service);
	}


	/**
	 * @throws LoginException If the service refuses the user, or with the message "null" if the
	 *         user gave no name (cancelled).
	 */
	public void login() throws LoginException, IOException, UnsupportedCallbackException {

		NameCallback name = new NameCallback("User name:");
		PasswordCallback password = new PasswordCallback("Password:", false);
		handler.handle(new Callback[] {name, password});
		if (name.getName() == null) {
			throw new LoginException("null");
		}
		try {
			principals = authService.authenticate(name.getName(), password.getPassword());
		}
		finally {
			password.clearPassword();
		}
		subject.getPrincipals().addAll(principals);
	}


	public void logout() throws LoginException {

		subject.getPrincipals().removeAll(principals);
		principals = Collections.emptySet();
	}


	/**
	 * Asks for the name and the password in a dialog on the event thread; Cancel leaves both
	 * unset.
	 */
	private static class DialogHandler implements CallbackHandler {

		public void handle(Callback[] callbacks) throws IOException {

			final NameCallback name = (NameCallback) callbacks[0];
			final PasswordCallback password = (PasswordCallback) callbacks[1];
			try {
				EventQueue.invokeAndWait(new Runnable() {

					public void run() {

						JTextField nameField = new JTextField(16);
						JPasswordField passwordField = new JPasswordField(16);
						Object[] message = {name.getPrompt(), nameField, password.getPrompt(),
								passwordField};
						if (JOptionPane.showConfirmDialog(null, message, "Login",
								JOptionPane.OK_CANCEL_OPTION,
								JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
							name.setName(nameField.getText());
							password.setPassword(passwordField.getPassword());
						}
					}
				});
			}
			catch (InterruptedException | InvocationTargetException e) {
				throw new IOException(e);
			}
		}
	}
}
