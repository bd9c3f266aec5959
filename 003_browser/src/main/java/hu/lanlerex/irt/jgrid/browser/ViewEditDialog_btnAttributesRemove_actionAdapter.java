/*
 * Passes each action event unchanged to the btnAttributesRemove_actionPerformed method of the
 * ViewEditDialog given to the constructor, as an ActionListener.
 */
package hu.lanlerex.irt.jgrid.browser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ViewEditDialog_btnAttributesRemove_actionAdapter implements ActionListener {
	ViewEditDialog adaptee;

	ViewEditDialog_btnAttributesRemove_actionAdapter(ViewEditDialog adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.btnAttributesRemove_actionPerformed(e);
	}
}
