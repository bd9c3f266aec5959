/*
 * Passes each action event unchanged to the btnFiltersRemove_actionPerformed method of the
 * ViewEditDialog given to the constructor, as an ActionListener.
 */
package hu.lanlerex.irt.jgrid.browser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ViewEditDialog_btnFiltersRemove_actionAdapter implements ActionListener {
	ViewEditDialog adaptee;

	ViewEditDialog_btnFiltersRemove_actionAdapter(ViewEditDialog adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.btnFiltersRemove_actionPerformed(e);
	}
}
