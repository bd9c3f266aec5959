/*
 * Passes each action event to the btnClose_actionPerformed method of the ViewEditDialog given to
 * the constructor, as an ActionListener.
 */
package hu.lanlerex.irt.jgrid.browser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ViewEditDialog_btnClose_actionAdapter implements ActionListener {
	ViewEditDialog adaptee;

	ViewEditDialog_btnClose_actionAdapter(ViewEditDialog adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.btnClose_actionPerformed(e);
	}
}
