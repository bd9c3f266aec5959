/*
 * Passes each action event unchanged to the btnFiltersAdd_actionPerformed method of the
 * ViewEditDialog given to the constructor, as an ActionListener.
 */
package hu.lanlerex.irt.jgrid.browser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ViewEditDialog_btnFiltersAdd_actionAdapter implements ActionListener {
	ViewEditDialog adaptee;

	ViewEditDialog_btnFiltersAdd_actionAdapter(ViewEditDialog adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.btnFiltersAdd_actionPerformed(e);
	}
}
