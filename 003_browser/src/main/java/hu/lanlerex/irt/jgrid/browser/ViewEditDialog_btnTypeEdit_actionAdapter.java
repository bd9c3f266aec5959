/*
 * Passes each action event to the btnTypeEdit_actionPerformed method of the ViewEditDialog given
 * to the constructor, as an ActionListener.
 */
package hu.lanlerex.irt.jgrid.browser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ViewEditDialog_btnTypeEdit_actionAdapter implements ActionListener {
	ViewEditDialog adaptee;

	ViewEditDialog_btnTypeEdit_actionAdapter(ViewEditDialog adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.btnTypeEdit_actionPerformed(e);
	}
}
