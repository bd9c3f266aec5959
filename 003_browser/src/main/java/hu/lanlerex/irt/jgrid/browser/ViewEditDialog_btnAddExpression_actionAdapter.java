/*
 * Passes each action event unchanged to the btnAddExpression_actionPerformed method of the
 * ViewEditDialog given to the constructor, as an ActionListener.
 */
package hu.lanlerex.irt.jgrid.browser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ViewEditDialog_btnAddExpression_actionAdapter implements ActionListener {
	ViewEditDialog adaptee;

	ViewEditDialog_btnAddExpression_actionAdapter(ViewEditDialog adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.btnAddExpression_actionPerformed(e);
	}
}
