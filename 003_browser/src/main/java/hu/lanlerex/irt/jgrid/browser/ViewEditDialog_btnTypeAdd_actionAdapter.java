/*
 * Passes each action event to the btnTypeAdd_actionPerformed method of the ViewEditDialog given to
 * the constructor, as an ActionListener.
 */
package hu.lanlerex.irt.jgrid.browser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ViewEditDialog_btnTypeAdd_actionAdapter implements ActionListener {
	ViewEditDialog adaptee;

	ViewEditDialog_btnTypeAdd_actionAdapter(ViewEditDialog adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.btnTypeAdd_actionPerformed(e);
	}
}
