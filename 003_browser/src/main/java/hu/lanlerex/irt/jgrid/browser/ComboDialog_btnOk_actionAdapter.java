package hu.lanlerex.irt.jgrid.browser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * This is an action adapter class that notifies the dialog when the OK button
 * gets pressed.
 *
 */
class ComboDialog_btnOk_actionAdapter implements ActionListener {
    ComboDialog adaptee;

    /**
     * Create the adapter class.
     *
     * @param adaptee The associated class to the adapter.
     */
    ComboDialog_btnOk_actionAdapter(ComboDialog adaptee) {
        this.adaptee = adaptee;
    }

    /**
     * Process action event when the OK button has been pressed when the dialog
     * is displayed.
     *
     * @param e The action event.
     */
    public void actionPerformed(ActionEvent e) {
        adaptee.btnOk_actionPerformed(e);
    }
}
