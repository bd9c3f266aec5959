/*
 * Turns discovery events into a tree of group nodes, each holding one leaf per registrar in that
 * group. A RegistrarObject is built on the thread that delivers the event, because building it
 * makes remote calls. Only the tree change is queued for the Swing event thread. The registrar
 * list and the group map are shared by both threads, so every method that touches them is
 * synchronized. Group labels carry a "(count)" suffix, which removeChildCount strips before any
 * map lookup.
 */
package hu.lanlerex.irt.jgrid.browser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import net.jini.admin.Administrable;
import net.jini.admin.JoinAdmin;
import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.discovery.DiscoveryChangeListener;
import net.jini.discovery.DiscoveryEvent;
import net.jini.discovery.DiscoveryManagement;
import net.jini.discovery.LookupDiscoveryManager;

/**
 * Model of the discovered lookup services (registrars), grouped by their member groups. A group
 * node reads "name (count)"; the public group shows as "public".
 */
public class LookupTreeModel extends DefaultTreeModel implements DiscoveryChangeListener, TreeModelInterface {

  DefaultMutableTreeNode root = null;
  DiscoveryManagement discoveryManager = null;
  /**
   * The registrar objects in discovery order.
   */
  ArrayList RegistrarObjects = new ArrayList();
  /**
   * Keys are bare group names, not labels with a count.
   */
  HashMap NodesByGroupnames = new HashMap(); // key: group name, value: DefaultMutableTreeNode

  /**
   * A registrar in the tree: its own service item, built from its lookup attributes, and where it
   * was found.
   */
  public class RegistrarObject implements ServiceNodeObject {

    private final ServiceRegistrar registrar;
    private final ServiceItem item;
    private final String[] groups;
    private final String host;
    private final int port;
    private final int from;
    private final boolean trusted;

    /**
     * Every call here except the discovery-manager query goes to the registrar, so an unreachable
     * registrar fails here with an IOException.
     */
    RegistrarObject(ServiceRegistrar registrar) throws IOException {
      this.registrar = registrar;
      groups = registrar.getGroups();
      host = registrar.getLocator().getHost();
      port = registrar.getLocator().getPort();
      // Only a LookupDiscoveryManager can tell how the registrar was found; with any other
      // manager, from stays 0.
      from = discoveryManager instanceof LookupDiscoveryManager
          ? ((LookupDiscoveryManager) discoveryManager).getFrom(registrar) : 0;
      // Unless the registrar is Administrable and its admin is a JoinAdmin, the item carries no
      // attributes.
      Entry[] attributes = new Entry[0];
      if (registrar instanceof Administrable) {
        Object admin = ((Administrable) registrar).getAdmin();
        if (admin instanceof JoinAdmin)
          attributes = ((JoinAdmin) admin).getLookupAttributes();
      }
      item = new ServiceItem(registrar.getServiceID(), registrar, attributes);
      // Trust is checked once here and cached for isTrusted.
      trusted = TrustChecker.isTrusted(item);
    }

    public ServiceItem getServiceItem() {
      return item;
    }

    public boolean isTrusted() {
      return trusted;
    }

    public void discard() {
      discoveryManager.discard(registrar);
    }

    public String getHost() {
      return host;
    }

    public int getPort() {
      return port;
    }

    /**
     * @return How it was found: LookupDiscoveryManager.FROM_GROUP (1), FROM_LOCATOR (2) or both.
     */
    public int getFrom() {
      return from;
    }

    public String toString() {
      return host + ":" + port;
    }
  }

  public LookupTreeModel(DiscoveryManagement discoveryManager) {
    super(new DefaultMutableTreeNode("Registrars", true));
    root = (DefaultMutableTreeNode) getRoot();
    this.discoveryManager = discoveryManager;
    discoveryManager.addDiscoveryListener(this);
  }

  public void discovered(DiscoveryEvent ev) {
    ServiceRegistrar[] registrars = ev.getRegistrars();
    for (int i = 0; i < registrars.length; i++) {
      try {
        final RegistrarObject ro = new RegistrarObject(registrars[i]);
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            addRegistrar(ro);
          }
        });
      } catch (IOException ex) {
        // An unreachable registrar is logged and skipped; the rest of the event is still handled.
        LogTabbedPane.getInstance().logMessage(LogTabbedPane.STDERR, "Registrar not reachable: " + ex.getMessage());
      }
    }
  }

  public void discarded(final DiscoveryEvent ev) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        ServiceRegistrar[] registrars = ev.getRegistrars();
        for (int i = 0; i < registrars.length; i++)
          removeRegistrar(registrars[i]);
      }
    });
  }

  public void changed(DiscoveryEvent ev) {
    // Both calls queue their work on the event thread, so removal runs before re-adding, and the
    // nodes get rebuilt with the new groups. If the registrar has become unreachable, it is only
    // removed.
    discarded(ev);
    discovered(ev);
  }

  synchronized void addRegistrar(RegistrarObject ro) {
    // Removing first keeps one entry per registrar when it is announced again.
    removeRegistrar(ro.registrar);
    RegistrarObjects.add(ro);
    // A registrar with no groups goes under "<NO GROUPS>", and the empty group name shows as
    // "public". For example, groups {"", "x"} give leaves under "public (1)" and "x (1)".
    String[] groups = ro.groups.length == 0 ? new String[] {"<NO GROUPS>"} : ro.groups;
    for (int i = 0; i < groups.length; i++) {
      String group = groups[i].equals("") ? "public" : groups[i];
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) NodesByGroupnames.get(group);
      if (node == null) {
        node = new DefaultMutableTreeNode(group, true);
        NodesByGroupnames.put(group, node);
        insertNodeInto(node, root, root.getChildCount());
      }
      insertNodeInto(new DefaultMutableTreeNode(ro, false), node, node.getChildCount());
      // A second registrar in the public group turns the label into "public (2)".
      node.setUserObject(group + " (" + node.getChildCount() + ")");
      nodeChanged(node);
    }
  }

  synchronized void removeRegistrar(ServiceRegistrar registrar) {
    for (int i = 0; i < RegistrarObjects.size(); i++) {
      // The i-- makes the loop look again at the element that moved into the removed slot.
      if (((RegistrarObject) RegistrarObjects.get(i)).registrar.equals(registrar))
        RegistrarObjects.remove(i--);
    }
    // Both loops run backwards, because removing a node shifts the indices of those after it.
    for (int i = root.getChildCount() - 1; i >= 0; i--) {
      DefaultMutableTreeNode group = (DefaultMutableTreeNode) root.getChildAt(i);
      for (int j = group.getChildCount() - 1; j >= 0; j--) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) group.getChildAt(j);
        if (((RegistrarObject) node.getUserObject()).registrar.equals(registrar))
          removeNodeFromParent(node);
      }
      // A group left empty leaves the map and the tree. Otherwise its count is rewritten, e.g.
      // "public (2)" becomes "public (1)".
      String name = removeChildCount((String) group.getUserObject());
      if (group.getChildCount() == 0) {
        NodesByGroupnames.remove(name);
        removeNodeFromParent(group);
      } else {
        group.setUserObject(name + " (" + group.getChildCount() + ")");
        nodeChanged(group);
      }
    }
  }

  /**
   * For example, "public (2)" gives "public".
   */
  public String removeChildCount(String str) {
    return ServiceTreeModel.removeChildCount(str);
  }

  /**
   * @return Whether a registrar of the group, given by its shown name, has been discovered.
   */
  public synchronized boolean isAvailableGroup(String groupname) {
    return NodesByGroupnames.containsKey(removeChildCount(groupname));
  }

  /**
   * @return The registrar found at the host and port, or null.
   */
  public synchronized ServiceRegistrar getRegistrar(String host, int port) {
    for (int i = 0; i < RegistrarObjects.size(); i++) {
      RegistrarObject ro = (RegistrarObject) RegistrarObjects.get(i);
      // The host is matched ignoring case and the port exactly; the first match in discovery order
      // wins.
      if (ro.host.equalsIgnoreCase(host) && ro.port == port)
        return ro.registrar;
    }
    return null;
  }

  public synchronized ArrayList getServiceNodeList(String groupname) {
    // With null, the result is a copy of every registrar in discovery order. With a group name, it
    // holds that group's leaf RegistrarObjects, and an unknown group gives an empty list.
    if (groupname == null)
      return new ArrayList(RegistrarObjects);
    ArrayList list = new ArrayList();
    DefaultMutableTreeNode group = (DefaultMutableTreeNode) NodesByGroupnames.get(removeChildCount(groupname));
    for (int i = 0; group != null && i < group.getChildCount(); i++)
      list.add(((DefaultMutableTreeNode) group.getChildAt(i)).getUserObject());
    return list;
  }
}
