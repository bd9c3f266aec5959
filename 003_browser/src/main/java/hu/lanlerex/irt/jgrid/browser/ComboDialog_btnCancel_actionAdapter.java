package hu.lanlerex.irt.jgrid.browser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * This is an action adapter class that notifies the dialog when the Cancel
 * button gets pressed.
 *
 */
class ComboDialog_btnCancel_actionAdapter implements ActionListener {
    ComboDialog adaptee;

    /**
     * Create the adapter class.
     *
     * @param adaptee The associated class to the adapter.
     */
    ComboDialog_btnCancel_actionAdapter(ComboDialog adaptee) {
        this.adaptee = adaptee;
    }

    /**
     * Process action event when the Cancel button has been pressed when the
     * dialog is displayed.
     *
     * @param e The action event.
     */
    public void actionPerformed(ActionEvent e) {
        adaptee.btnCancel_actionPerformed(e);
    }
}
