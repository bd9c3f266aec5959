/*
 * Relays each selection change in the filter tree to FilterEditorDialog.filterTree_valueChanged on
 * the dialog passed in, adding no logic.
 */
package hu.lanlerex.irt.jgrid.browser;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

class FilterEditorDialog_filterTree_treeSelectionAdapter
    implements TreeSelectionListener {
  FilterEditorDialog adaptee;

  FilterEditorDialog_filterTree_treeSelectionAdapter(FilterEditorDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void valueChanged(TreeSelectionEvent e) {
    adaptee.filterTree_valueChanged(e);
  }
}
