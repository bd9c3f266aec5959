/*
 * Passes each action event to the comboRange_actionPerformed method of the ViewEditDialog given to
 * the constructor, as an ActionListener.
 */
package hu.lanlerex.irt.jgrid.browser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ViewEditDialog_comboRange_actionAdapter implements ActionListener {
	ViewEditDialog adaptee;

	ViewEditDialog_comboRange_actionAdapter(ViewEditDialog adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.comboRange_actionPerformed(e);
	}
}
