/*
 * Passes each focus-lost event to comboServiceID_focusLost of the ViewEditDialog given at
 * construction; focus-gained events reach FocusAdapter's empty default.
 */
package hu.lanlerex.irt.jgrid.browser;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class ViewEditDialog_comboServiceID_focusAdapter extends FocusAdapter {
	ViewEditDialog adaptee;

	ViewEditDialog_comboServiceID_focusAdapter(ViewEditDialog adaptee) {
		this.adaptee = adaptee;
	}
	public void focusLost(FocusEvent e) {
		adaptee.comboServiceID_focusLost(e);
	}
}
