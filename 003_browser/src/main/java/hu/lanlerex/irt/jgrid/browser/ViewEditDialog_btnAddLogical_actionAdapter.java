/*
 * Passes each action event unchanged to the btnAddLogical_actionPerformed method of the
 * ViewEditDialog given to the constructor, as an ActionListener.
 */
package hu.lanlerex.irt.jgrid.browser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ViewEditDialog_btnAddLogical_actionAdapter implements ActionListener {
	ViewEditDialog adaptee;

	ViewEditDialog_btnAddLogical_actionAdapter(ViewEditDialog adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.btnAddLogical_actionPerformed(e);
	}
}
