/*
 * Passes each action event unchanged to the btnAttributesEdit_actionPerformed method of the
 * ViewEditDialog given to the constructor, as an ActionListener.
 */
package hu.lanlerex.irt.jgrid.browser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ViewEditDialog_btnAttributesEdit_actionAdapter implements ActionListener {
	ViewEditDialog adaptee;

	ViewEditDialog_btnAttributesEdit_actionAdapter(ViewEditDialog adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.btnAttributesEdit_actionPerformed(e);
	}
}
