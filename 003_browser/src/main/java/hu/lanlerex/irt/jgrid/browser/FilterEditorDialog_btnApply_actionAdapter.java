/*
 * Forwards Apply button action events to FilterEditorDialog.btnApply_actionPerformed on the dialog
 * passed in, adding no logic.
 */
package hu.lanlerex.irt.jgrid.browser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FilterEditorDialog_btnApply_actionAdapter implements ActionListener {
  FilterEditorDialog adaptee;

  FilterEditorDialog_btnApply_actionAdapter(FilterEditorDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.btnApply_actionPerformed(e);
  }
}
