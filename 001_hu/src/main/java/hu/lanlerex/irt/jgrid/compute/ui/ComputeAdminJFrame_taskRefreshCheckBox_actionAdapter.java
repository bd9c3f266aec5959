/*
 * Forwards the auto-refresh checkbox's action events to the frame, which enables the interval
 * spinner and wakes the task list refresher thread.
 */
package hu.lanlerex.irt.jgrid.compute.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ComputeAdminJFrame_taskRefreshCheckBox_actionAdapter implements ActionListener {
	ComputeAdminJFrame adaptee;

	ComputeAdminJFrame_taskRefreshCheckBox_actionAdapter(ComputeAdminJFrame adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.taskRefreshCheckBox_actionPerformed(e);
	}
}
