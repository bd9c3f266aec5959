package hu.lanlerex.irt.jgrid.browser;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Asks whether a new logical expression of a view is an AND or an OR.
 */
class ViewAndOrDialog {

  /**
   * @return 1 for AND, 2 for OR, -1 if cancelled.
   */
  static int getValue(Component parent) {
    Object[] options = {"AND", "OR"};
    int choice = JOptionPane.showOptionDialog(parent, "Type of the new logical expression", "Add logical",
      JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
    return choice == JOptionPane.CLOSED_OPTION ? -1 : choice + 1;
  }
}
