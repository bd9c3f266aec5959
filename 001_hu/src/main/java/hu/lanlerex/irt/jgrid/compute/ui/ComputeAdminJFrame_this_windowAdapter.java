/*
 * Relays the window-closing event to the frame, which stops the log listener and ends the task
 * refresher thread before disposal.
 */
package hu.lanlerex.irt.jgrid.compute.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ComputeAdminJFrame_this_windowAdapter extends WindowAdapter {
	ComputeAdminJFrame adaptee;

	ComputeAdminJFrame_this_windowAdapter(ComputeAdminJFrame adaptee) {
		this.adaptee = adaptee;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		adaptee.this_windowClosing(e);
	}
}
