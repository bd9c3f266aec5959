/*
 * Forwards the Refresh button's action events to the frame's taskListRefresh_actionPerformed,
 * which reloads the task table from the compute service.
 */
package hu.lanlerex.irt.jgrid.compute.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ComputeAdminJFrame_jButton1_actionAdapter implements ActionListener {
	ComputeAdminJFrame adaptee;

	ComputeAdminJFrame_jButton1_actionAdapter(ComputeAdminJFrame adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.taskListRefresh_actionPerformed(e);
	}
}
