/*
 * Forwards jButton1 action events to FilterEditorDialog.jButton1_actionPerformed on the dialog
 * passed in, adding no logic.
 */
package hu.lanlerex.irt.jgrid.browser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FilterEditorDialog_jButton1_actionAdapter implements ActionListener {
  FilterEditorDialog adaptee;

  FilterEditorDialog_jButton1_actionAdapter(FilterEditorDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jButton1_actionPerformed(e);
  }
}
