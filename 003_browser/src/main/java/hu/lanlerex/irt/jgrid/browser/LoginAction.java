/*
 * Swing action that toggles between logging in to and logging out of an authentication service,
 * switching its command key, descriptions and icon between Login and Logout.
 * setAuthenticationService hands a discovered service item to the JGridLoginModule and enables the
 * action while logged out, and actionPerformed reads the command key to pick the direction. Login
 * runs on a SwingWorker thread, and its finished callback on the event thread reports the result
 * and switches to Logout; logout runs directly on the event thread and switches back to Login.
 * loggedIn records the session state and asSet records whether a usable service has been set.
 */
package hu.lanlerex.irt.jgrid.browser;

import hu.lanlerex.irt.jgrid.util.JExceptionPane;
import hu.lanlerex.irt.jgrid.util.SwingWorker;

import java.awt.event.ActionEvent;
import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;

import javax.security.auth.login.LoginException;
import javax.security.auth.x500.X500Principal;
import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import jgrid.core.security.auth.AuthenticationService;
import jgrid.core.security.auth.JGridLoginModule;

import net.jini.core.lookup.ServiceItem;

public class LoginAction extends AbstractAction {

  private JGridLoginModule loginModule;
  private boolean loggedIn = false;
  private boolean asSet = false;

  public LoginAction() {
    this(false);
  }

  /**
   * With useLoginContext the action starts disabled in the Logout state and creates no login
   * module, so actionPerformed ignores events and setAuthenticationService does nothing because
   * loggedIn is true.
   */
  public LoginAction(boolean useLoginContext) {
    if(useLoginContext) {
      loggedIn = true;
      prepareLogout(false);
    } else {
    // Otherwise the action starts disabled in the Login state until a service is set.
    loginModule =
        new JGridLoginModule(
            MainFrame.browserConfiguration, MainFrame.getSubject());
    prepareLogin(false);
    }
  }
  private void prepareLogin(boolean enable) {
    putValue(ACTION_COMMAND_KEY, "Login");
    putValue(LONG_DESCRIPTION, "Login to specified Authentication Service");
    putValue(SHORT_DESCRIPTION, "Login");
    putValue(SMALL_ICON, BrowserIcons.JGridLoginBtnIcon);
    this.setEnabled(enable);
  }

  private void prepareLogout(boolean enable) {
    putValue(ACTION_COMMAND_KEY, "Logout");
    putValue(LONG_DESCRIPTION, "Logout from specified Authentication Service");
    putValue(SHORT_DESCRIPTION, "Logout");
    putValue(SMALL_ICON, BrowserIcons.JGridLogoutBtnIcon);
    this.setEnabled(enable);

  }

  /**
   * Acts only while logged out: a null item or a service that is not an AuthenticationService
   * disables the action, and a RemoteException from setAuthService leaves the enabled state and
   * asSet unchanged.
   */
  public void setAuthenticationService(ServiceItem as) {
    if (!loggedIn) {
      if (as == null || !(as.service instanceof AuthenticationService)) {
        asSet = false;
        this.setEnabled(false);
      } else {
        try {
          loginModule.setAuthService(as);
          this.setEnabled(true);
          asSet = true;
        } catch (RemoteException e) {
          // ignore;
        }
      }
    }
  }

  /**
   * Returns the text after the first CN= in the subject's first X500Principal, up to the end of
   * the name; for example CN=user1,O=Grid gives user1,O=Grid. Returns null when there is no
   * X500Principal.
   */
  private String getUserName() {
    Set principals = MainFrame.getSubject().getPrincipals();
    Iterator iter = principals.iterator();
    Object item;
    while (iter.hasNext()) {
      if ((item = iter.next()) instanceof X500Principal) {
        String pr = ((X500Principal) item).getName();
        return pr.substring(pr.indexOf("CN=") + 3, pr.length());
      }
    }
    return null;
  }

  public void actionPerformed(ActionEvent e) {
    if (loginModule != null) {
      // Disabled at once so the action cannot fire again while a login or logout is in progress.
      this.setEnabled(false);
      String action = (String) getValue(ACTION_COMMAND_KEY);
      if (action.equals("Login")) {
        SwingWorker worker = new SwingWorker() {
          public Object construct() {
            try {
              loginModule.login();
              loggedIn = true;
              MainFrame.instance.setTitle(
                  "JGrid Service Browser - logged in as " + getUserName());
              MainFrame.logger.log(Level.FINEST, "User logged in\n{0}",
                                   new Object[] {MainFrame.getSubject()});
              return null;
            } catch (Exception ex) {
              // Exceptions are returned as the result instead of thrown, so finished can show them
              // on the event thread.
              return ex;
            }
          }

          //Runs on the event-dispatching thread.
          public void finished() {
            Object result = get();
            // A null result means the login succeeded.
            if (result == null
                 || !(result instanceof Throwable)) {
              String action = (String) getValue(ACTION_COMMAND_KEY);
              if (action.equals("Login")) {
                JOptionPane.showMessageDialog(MainFrame.instance,
                                              "User " + getUserName() +
                                              " logged in",
                                              "Login information",
                                              JOptionPane.INFORMATION_MESSAGE);
                prepareLogout(true);
              }
            } else {
              // An exception whose message is the string null gets no dialog; either way the
              // action is re-enabled for another attempt.
              if (!"null".equals(((Exception)result).getMessage())) {
                JExceptionPane.showExceptionDialog(MainFrame.instance,
                  (Throwable) result);
              }
              LoginAction.this.setEnabled(true);
            }
          }
        };
        worker.start();
      } else {
        try {
          loginModule.logout();
          loggedIn = false;
          MainFrame.logger.log(Level.FINEST, "User logged out\n{0}",
                               new Object[] {MainFrame.getSubject()});

          MainFrame.instance.setTitle("JGrid Service Browser");
          JOptionPane.showMessageDialog(MainFrame.instance,
                                        "You are logged out",
                                        "Login information",
                                        JOptionPane.INFORMATION_MESSAGE);
          // The Login state is enabled only if a usable service was set earlier.
          prepareLogin(asSet);
        } catch (LoginException ex) {
          JExceptionPane.showExceptionDialog(MainFrame.instance, ex);
          this.setEnabled(true);
        }
      }
    }
  }

}
