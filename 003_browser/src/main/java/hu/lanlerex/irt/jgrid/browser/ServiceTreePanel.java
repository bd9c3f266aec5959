/*
 * Shows discovered services grouped by lookup group in a JTree built on a ServiceTreeModel, which
 * this panel creates and also listens to. The renderer picks each node's icon, tooltip and text
 * colour from three things: whether its group is currently discovered (asked of the
 * LookupTreeModel), whether the service has a UI, and whether it is trusted. Nodes that the model
 * inserts are expanded and scrolled into view as the model fires its events.
 */
package hu.lanlerex.irt.jgrid.browser;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import net.jini.core.lookup.ServiceItem;

/**
 * A szolgltatsokat csoportok szerint megjelent fa panelja, a <code>ServiceTreeModel</code> alapjn.
 */
public class ServiceTreePanel extends JPanel implements TreeModelListener {

  protected JTree serviceTree = null;
  protected ServiceTreeModel serviceTreeModel = null;
  protected JScrollPane topScrollPane = null;
  protected LookupTreeModel lookupTreeModel = null;

  protected final Icon GrayFolderIcon = MetalIcons.getGrayFolderIcon();

  /**
   * Only one label is reused for every cell, and the super call resets its icon and foreground
   * each time, so the red colour of an untrusted service does not carry over to the next cell
   * drawn.
   */
  protected class MyRenderer extends DefaultTreeCellRenderer {

    public MyRenderer() {
      super();
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf,
                                                  int row, boolean hasFocus) {
      super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
      // Service nodes are leaves, while group nodes always hold at least one service. An empty
      // root is also a leaf, but its user object is a String, so the ServiceNodeObject check skips
      // it.
      if (leaf) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
        if (node.getUserObject() instanceof ServiceNodeObject) {
          ServiceItem item = ((ServiceNodeObject) node.getUserObject()).getServiceItem();
          setToolTipText("<html><strong>Proxy class:</strong> " + item.service.getClass().getName() +
            "<p><strong>Service ID:</strong> " + item.serviceID.toString() + "</html>");
          // A service counts as available when its parent group is available, so every service in
          // an undiscovered group is drawn with a gray icon.
          if (isAvailable(node)) {
            if (BrowserUtil.hasUI(item))
              setIcon(BrowserIcons.UIIcon);
            else
              setIcon(BrowserIcons.BulletIcon);
          } else {
            if (BrowserUtil.hasUI(item))
              setIcon(BrowserIcons.GrayUIIcon);
            else
              setIcon(BrowserIcons.GrayBulletIcon);
          }
          if (!((ServiceNodeObject) node.getUserObject()).isTrusted())
            setForeground(Color.RED);
        }
      } else {
        // Covers group nodes and the root. The root is at level 0, which isAvailable always
        // accepts, so it keeps the default folder icon.
        if (!isAvailable((DefaultMutableTreeNode) value)) {
          setIcon(GrayFolderIcon);
          setToolTipText("This group is not discovered yet.");
        } else
          setToolTipText(null);
      }
      return this;
    }
  }

  /**
   * Ltrehozza a modellt s a ft, s a ft regisztrlja a tooltip-kezelnl.
   */
  public ServiceTreePanel(TrustChecker trustChecker, LookupTreeModel lookupTreeModel) {
    serviceTreeModel = new ServiceTreeModel(trustChecker);
    this.lookupTreeModel = lookupTreeModel;
    jbInit();
    // Row 0 is the "Services" root, which exists before any service has been discovered.
    serviceTree.setSelectionInterval(0, 0);
    // The JTree must be registered with ToolTipManager, or the tooltip text that the renderer sets
    // is never shown.
    ToolTipManager.sharedInstance().registerComponent(serviceTree);
  }

  private void jbInit() {
    serviceTree = new JTree(serviceTreeModel);
    // The listener is added right after the tree is created, so that nodes inserted later get
    // expanded by treeNodesInserted.
    serviceTreeModel.addTreeModelListener(this);
    serviceTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    DefaultTreeCellRenderer renderer = new MyRenderer();
    serviceTree.setCellRenderer(renderer);
    serviceTree.setShowsRootHandles(true);
    serviceTree.setEditable(false);
    topScrollPane = new JScrollPane(serviceTree);
    this.setLayout(new GridBagLayout());
    this.setSize(100, 400);
    GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.fill = GridBagConstraints.BOTH;
    gridBagConstraints1.weightx = 1.0;
    gridBagConstraints1.weighty = 1.0;
    this.add(topScrollPane, gridBagConstraints1);
  }

  /**
   * Level 1 nodes are groups whose label carries a child count, such as "grid (3)". The count is
   * removed, giving "grid", before the lookup model is asked. Level 2 nodes are services and use
   * their group's answer. With no lookup model, every group counts as unavailable.
   */
  public boolean isAvailable(DefaultMutableTreeNode node) {
    if (node.getLevel() == 1) {
      String rawgroupname = (String) node.getUserObject();
      String groupname = ServiceTreeModel.removeChildCount(rawgroupname);
      if (lookupTreeModel != null && lookupTreeModel.isAvailableGroup(groupname))
        return true;
      else
        return false;
    } else if (node.getLevel() == 2)
      return isAvailable((DefaultMutableTreeNode) node.getParent());
    return true;
  }

  public synchronized void treeNodesChanged(TreeModelEvent e) {}

  /**
   * Kibontja s lthatv teszi a beszrt csompontokat.
   */
  public synchronized void treeNodesInserted(TreeModelEvent e) {
    Object[] children = e.getChildren();
    DefaultMutableTreeNode node;
    for (int i = 0; i < children.length; i++) {
      node = (DefaultMutableTreeNode) children[i];
      if (node != null) {
        // Expanding a path that ends in a leaf does nothing. makeVisible then opens all its
        // ancestors, so a newly added service shows even inside a collapsed group.
        serviceTree.expandPath(new TreePath(node.getPath()));
        serviceTree.makeVisible(new TreePath(node.getPath()));
      }
    }
  }

  public synchronized void treeNodesRemoved(TreeModelEvent e) {}

  public synchronized void treeStructureChanged(TreeModelEvent e) {}

  /**
   * Returns null when nothing is selected, because the null selection path throws and is caught.
   * It also returns null when a group or the root is selected, because casting their String user
   * object fails.
   */
  public ServiceItem getSelectedServiceItem() {
    ServiceTreeModel.ServiceObject so;
    try {
      so =
      (ServiceTreeModel.ServiceObject) ((DefaultMutableTreeNode) serviceTree.getSelectionPath().getLastPathComponent()).
        getUserObject();
    } catch (Exception ex) {
      return null;
    }
    return so.getServiceItem();
  }
}
