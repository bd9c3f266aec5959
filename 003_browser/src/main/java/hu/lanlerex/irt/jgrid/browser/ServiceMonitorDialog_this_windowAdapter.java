package hu.lanlerex.irt.jgrid.browser;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Starts the monitor's polling each time its window is shown and stops it when it is closed. The
 * dialog is hidden, not disposed, on close, so a reopened window is only activated, not opened.
 */
class ServiceMonitorDialog_this_windowAdapter extends WindowAdapter {

  private final ServiceMonitorDialog adaptee;

  private boolean shown = false;

  ServiceMonitorDialog_this_windowAdapter(ServiceMonitorDialog adaptee) {
    this.adaptee = adaptee;
  }

  public void windowOpened(WindowEvent e) {
    windowActivated(e);
  }

  public void windowActivated(WindowEvent e) {
    if (!shown) {
      shown = true;
      adaptee.this_windowOpened(e);
    }
  }

  public void windowClosing(WindowEvent e) {
    shown = false;
    adaptee.this_windowClosing(e);
  }
}
