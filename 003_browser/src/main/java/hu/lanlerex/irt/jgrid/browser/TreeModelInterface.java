package hu.lanlerex.irt.jgrid.browser;

import java.util.ArrayList;

import javax.swing.event.TreeModelListener;

/**
 * A tree model whose service nodes the icon list and the table show, group by group.
 */
interface TreeModelInterface {

  /**
   * The ServiceNodeObjects of a group, given by its shown name; null gives all of them.
   */
  public ArrayList getServiceNodeList(String groupname);

  public void addTreeModelListener(TreeModelListener listener);
}
