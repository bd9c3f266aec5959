/*
 * Shows the registrars that the service discovery manager's own discovery manager finds, grouped
 * in a single-selection tree. Through its listener methods, the panel expands down to each node
 * the model inserts, so new groups and registrars appear without being opened by hand.
 */
package hu.lanlerex.irt.jgrid.browser;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import net.jini.lookup.ServiceDiscoveryManager;

/**
 * The tree of the lookup services the browser's discovery manager finds, by group.
 */
public class LookupTreePanel extends JPanel implements TreeModelListener {

  JTree lookupTree = null;
  LookupTreeModel lookupTreeModel = null;

  public LookupTreePanel(ServiceDiscoveryManager serviceDiscoveryManager) {
    super(new BorderLayout());
    lookupTreeModel = new LookupTreeModel(serviceDiscoveryManager.getDiscoveryManager());
    lookupTree = new JTree(lookupTreeModel);
    // Registering as listener lets treeNodesInserted react to every node the model adds.
    lookupTreeModel.addTreeModelListener(this);
    lookupTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    // Handles on the root's children let each group node be folded.
    lookupTree.setShowsRootHandles(true);
    add(new JScrollPane(lookupTree), BorderLayout.CENTER);
  }

  public LookupTreeModel getLookupTreeModel() {
    return lookupTreeModel;
  }

  /**
   * Shows the inserted nodes.
   */
  public void treeNodesInserted(TreeModelEvent e) {
    Object[] children = e.getChildren();
    for (int i = 0; i < children.length; i++)
      lookupTree.makeVisible(new TreePath(((DefaultMutableTreeNode) children[i]).getPath()));
  }

  public void treeNodesChanged(TreeModelEvent e) {}

  public void treeNodesRemoved(TreeModelEvent e) {}

  public void treeStructureChanged(TreeModelEvent e) {}
}
