/*
 * Passes each change of the refresh interval spinner to the frame, which wakes the refresher
 * thread so the new interval applies immediately.
 */
package hu.lanlerex.irt.jgrid.compute.ui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ComputeAdminJFrame_taskRefreshSpinner_changeAdapter implements ChangeListener {
	ComputeAdminJFrame adaptee;

	ComputeAdminJFrame_taskRefreshSpinner_changeAdapter(ComputeAdminJFrame adaptee) {
		this.adaptee = adaptee;
	}

	public void stateChanged(ChangeEvent e) {
		adaptee.taskRefreshSpinner_stateChanged(e);
	}
}
