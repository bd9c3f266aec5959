package hu.lanlerex.irt.jgrid.browser;

import java.rmi.RemoteException;
import java.security.AccessControlException;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;

import jgrid.core.security.auth.AuthenticationService;

import net.jini.admin.Administrable;
import net.jini.admin.JoinAdmin;
import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.lookup.ServiceDiscoveryEvent;
import net.jini.lookup.ServiceDiscoveryListener;
import net.jini.lookup.ServiceDiscoveryManager;
import net.jini.lookup.entry.Name;
import net.jini.lookup.entry.ServiceInfo;

/**
 * Model, amely a felfedezett szolgaltatasokat (a ServiceRegistrar proxyk kivetelevel) a lookup csoportjaik szerint
 * csoportositva tartalmazza.
 */
public class ServiceTreeModel extends DefaultTreeModel implements ServiceDiscoveryListener, TreeModelInterface {

  ServiceDiscoveryManager serviceDiscoveryManager = null;
  DefaultMutableTreeNode root = null;
  ArrayList ServiceObjects = new ArrayList();
  static LogTabbedPane logTabbedPane = LogTabbedPane.getInstance();
  /**
   * Keys are ServiceObjects, which compare by serviceID only. A ServiceObject built fresh from a
   * later event therefore finds the node list recorded when the service was added.
   */
  HashMap NodesByServices = new HashMap(); // key: ServiceObject (wrapper a ServiceItem bl, egyenlsgvizsglathoz),
  // value: arraylist tele DefaultMutableTreeNod-okkal
  HashMap NodesByGroupnames = new HashMap(); // key: String, entry: DefaultMutableTreeNode
  TrustChecker trustChecker = null;

  /**
   * trolja a szolgltats berendezst, valamint azt, hogy megbzhat-e.
   */
  protected class ServiceObject implements ServiceNodeObject {

    private ServiceItem item;
    private boolean trusted = false;
    private String name = null;
    /**
     * Stays null until getGroups runs; getServiceNodeList skips objects in that state.
     */
    private String[] cachedGroups = null;
    private String stringRep = null;

    public ServiceObject(ServiceItem item, boolean trusted) {
      this(item);
      this.trusted = trusted;
    }

    public ServiceObject(ServiceItem item) {
      this.item = item;
    }

    public ServiceItem getServiceItem() {
      return item;
    }

    public void discard() {
      new ServiceRemover(item).start();
    }

    /**
     * Visszaadja azt a csoportot, amelyhez ez a szolgltats tartozik.
     */
    private String[] getGroups() {
      try {
        Object proxy = item.service;
        Object admin = null;
        String[] groups = null;
        // A proxy that is not Administrable maps to the marker "*", shown as <NOT ADMINISTRABLE>.
        // The same happens when access to the admin is denied, when the admin is not a JoinAdmin,
        // or when a remote call fails.
        if (!(proxy instanceof Administrable)) {
          cachedGroups = new String[]{"*"};
          return cachedGroups;
        }
        try {
          admin = ((Administrable) proxy).getAdmin();
        } catch (AccessControlException ex) {
          cachedGroups = new String[]{"*"};
          return cachedGroups;
        }
        if (admin instanceof JoinAdmin) {
          // null and an empty array are passed through unchanged. Callers show them as <ANY
          // GROUPS> and <NO GROUPS>.
          String[] groups2 = ((JoinAdmin) admin).getLookupGroups();
          groups = groups2;
          cachedGroups = groups;
          return cachedGroups;
        } else {
          cachedGroups = new String[]{"*"};
          return cachedGroups;
        }
      } catch (RemoteException ex) {
        cachedGroups = new String[]{"*"};
        return cachedGroups;
      }
    }

    public String[] getCachedGroups() {
      return cachedGroups;
    }

    /**
     * Megvlaszolja a szolgltats nevt, amely aztn a fa csompont nevv vlik. Elszr megprblja megtallni a
     * ServiceInfo vagy a Name attribtumot, ha nem tall, az utols nem net.jini, com.sun vagy java. csomagbeli
     * interfsz nevt hasznlja, vgl pedig, ha ez sem sikerlt, a proxyosztly nevt. A nv utn a szolgltats
     * azonostjnak els rsze kerl zrjelbe.
     */
    public String toString() {
      // The label is computed once. Nodes are sorted by it, so it must not change while the node
      // is in the tree; serviceChanged builds a new ServiceObject instead.
      if (stringRep == null) {
        String name = getName();
        // "null" and "n/a" are getName's markers for "no usable name", so a service really named
        // "null" also gets the fallback label.
        if (name.equals("null") || name.equals("n/a")) {
          Class[] interfaces = item.service.getClass().getInterfaces();
          String interfacename = null;
          String shortName = null;
          // If several interfaces qualify, the last one wins.
          for (int i = 0; i < interfaces.length; i++) {
            String pkgName = interfaces[i].getPackage().toString();
            if (
              pkgName.indexOf("net.jini") == -1 && pkgName.indexOf("com.sun") == -1 && pkgName.indexOf("java.") == -1)
              interfacename = interfaces[i].getName();
          }
          String fullName = interfacename == null ? item.service.getClass().getName() : interfacename;
          int lastDot = fullName.lastIndexOf('.');
          shortName = lastDot == -1 ? fullName : fullName.substring(lastDot + 1);
          // Only the ID's first dash-separated segment is shown. For example, ID
          // "0f3a9c12-7b4e-..." with name "Compute" gives "Compute (0f3a9c12)".
          stringRep = shortName + " (" + item.serviceID.toString().split("-", 2)[0] + ")";
        } else {
          stringRep = name + " (" + item.serviceID.toString().split("-", 2)[0] + ")";
        }
      }
      return stringRep;
    }

    /**
     * visszaadja a szolgltats nevt, ha van ilyen a szolgltatshoz adva
     */
    protected String getName() {
      if (item != null) {
        Entry[] entries = item.attributeSets;
        // The first ServiceInfo or Name entry in attributeSets order decides the name.
        for (int i = 0; i < entries.length; i++) {
          if (entries[i] instanceof ServiceInfo) {
            // kiolvassuk a nevet
            String name = ((ServiceInfo) entries[i]).name;
            return name == null ? "null" : name;
          } else if (entries[i] instanceof Name) {
            String name = ((Name) entries[i]).name;
            return name == null ? "null" : name;
          }
        }
        return "n/a";
      }
      return "n/a";
    }

    /**
     * A serviceID alapjn hasonlt, ServiceObject s ServiceItem objektummal is.
     */
    public boolean equals(Object obj) {
      // Equality uses serviceID only, so trust flag and attributes are ignored. This is what lets
      // ServiceObjects.contains and the NodesByServices lookup find an earlier entry.
      if (obj instanceof ServiceObject) {
        return item.serviceID.equals(((ServiceObject) obj).getServiceItem().serviceID);
      }
      if (obj instanceof ServiceItem) {
        return item.serviceID.equals(((ServiceItem) obj).serviceID);
      }
      return false;
    }

    public int hashCode() {
      // Must stay consistent with equals: the hash comes from serviceID alone.
      Integer hashcode = (Integer) MainFrame.doAs(new PrivilegedAction() {
        public Object run() {
          return new Integer(item.serviceID.hashCode());
        }
      });
      return hashcode.intValue();
    }

    public boolean isTrusted() {
      return trusted;
    }
  }

  protected class ServiceRemover extends Thread {

    ServiceItem item = null;

    public ServiceRemover(ServiceItem reg) {
      item = item;
    }

    public void run() {
    }
  }

  public ServiceTreeModel(TrustChecker trustChecker) {
    super(new DefaultMutableTreeNode("Services", true));
    root = (DefaultMutableTreeNode) getRoot();
    this.serviceDiscoveryManager = serviceDiscoveryManager;
    this.trustChecker = trustChecker;
    if (trustChecker != null)
      trustChecker.addListener(this);
  }

  /**
   * Frissti a szolgltats helyt a fban, amikor a csoportjai megvltoznak: a megmaradt csoportokban frissti a
   * csompontot, a mr nem szerepl csoportokbl eltvoltja (az res csoportot is), az j csoportokhoz pedig hozzadja.
   */
  public synchronized void serviceChanged(ServiceDiscoveryEvent ev) {
    boolean exists = true;
    ServiceObject currentObject = null;
    ServiceItem item = ev.getPostEventServiceItem();
    logTabbedPane.logMessage("service changed: " + item.getClass().getName());
    currentObject = new ServiceObject(item, ev instanceof TrustChecker.TrustedServiceDiscoveryEvent);
    String[] groups = currentObject.getGroups();
    if (groups == null)
      groups = new String[]{"<ANY GROUPS>"};
    else if (groups.length == 0) {
      groups = new String[1];
      groups[0] = "<NO GROUPS>";
    } else if (groups[0].equals("*")) {
      groups = new String[1];
      groups[0] = "<NOT ADMINISTRABLE>";
    } else if (groups[0].equals("**"))
      return;
    // A kapott csoporttmb minden elemt hozzadjuk az j csoportarraylist-hez.
    ArrayList newgrouparray = new ArrayList();
    // An empty group name becomes "public" here, before the comparison below, because existing
    // group nodes are named "public".
    for (int i = 0; i < groups.length; i++)
      newgrouparray.add(groups[i].equals("") ? "public" : groups[i]);

    // Each existing node is either kept or removed. If its group is still listed, the node is
    // updated in place and the group is dropped from the new list so it isn't added twice.
    // Otherwise the node is removed, from the tree and from the service's node list. For example,
    // old groups {a, b} and new groups {b, c}: the node in b is updated, a's node is removed, and
    // only c is added below. Like the insertion in serviceAdded, this runs on the event thread,
    // after the tasks queued before it.
    final ServiceObject changedObject = currentObject;
    SwingUtilities.invokeLater(
      new Runnable() {
        public void run() {
          ArrayList oldnodearray = (ArrayList) NodesByServices.get(changedObject);
          if (oldnodearray != null) {
            for (int i = 0; i < oldnodearray.size(); i++) {
              DefaultMutableTreeNode oldnode = (DefaultMutableTreeNode) oldnodearray.get(i);
              if (oldnode.getParent() != null) {
                // Group labels read "name (n)", so the count is stripped before comparing with
                // the plain names in newgrouparray.
                String oldgroup = removeChildCount((String) ((DefaultMutableTreeNode) oldnode.getParent()).getUserObject());
                if (newgrouparray.contains(oldgroup)) {
                  oldnode.setUserObject(changedObject);
                  newgrouparray.remove(oldgroup);
                  logTabbedPane.logMessage("Service updated in group: " + oldgroup);
                } else {
                  removeServiceNodeFromTree(oldnode);
                  oldnodearray.remove(i--);
                  logTabbedPane.logMessage("Service removed from group: " + oldgroup);
                }
              }
            }
          }
          addServiceObjectToTree(changedObject, (String[]) newgrouparray.toArray(new String[0]));
        }
      });
  }

  /**
   * Eltvolt egy szolgltatst a modell szolgltatsfjbl. A szolgltats elfordulsai eltvoltd a belefoglalt fa
   * csompontjbl, s ha a szolgltats az utols a csoportban, amelyhez tartozott, akkor ezt a fa csompontot is el kell
   * tvoltanunk.
   */
  public synchronized void serviceRemoved(ServiceDiscoveryEvent ev) {
    // Deferred to the event thread, like the insertion in serviceAdded. The event queue runs tasks
    // in order, so a removal always runs after the insertion queued before it. That keeps the
    // ServiceObjects lookup below consistent.
    SwingUtilities.invokeLater(
      new Runnable() {
        public void run() {
          boolean exists = true;
          ServiceObject currentObject = null;
          ServiceItem item = ev.getPreEventServiceItem();
          logTabbedPane.logMessage("removing service: " + item.service.getClass().getName());
          if (item.service instanceof AuthenticationService) {
            MainFrame.instance.setAuthenticationService(null);
          }
          exists = false;
          currentObject = new ServiceObject(item);
          if (ServiceObjects.contains(currentObject)) {
            ServiceObjects.remove(currentObject);
            exists = true;
          }
          if (!exists) {
            logTabbedPane.logMessage("not found in cache!!");
            return;
          }
          logTabbedPane.logMessage("service removed.");

          ArrayList array = (ArrayList) NodesByServices.remove(currentObject);
          if (array == null)
            return;
          DefaultMutableTreeNode node;

          while (array.size() > 0) {
            node = (DefaultMutableTreeNode) array.remove(0);
            if (node == null)
              continue;
            removeServiceNodeFromTree(node);
          }
          array = null;
        }
      });
  }

  /**
   * Hozzad az j szolgltatst a modellfhoz: hozzadja vagy a megfelel fa csompokhoz a  konfigurcinak
   * megfelelen  vagy j fa csompontokat kszt a megfelel csoportokhoz, s hozzadja a szolgltatst azokhoz.
   */
  public synchronized void serviceAdded(ServiceDiscoveryEvent ev) {
    ServiceItem item = ev.getPostEventServiceItem();
    logTabbedPane.logMessage("New service: " + item.service.getClass().getName());

    // ServiceRegistrar proxykat nem jelentnk meg
    if (item.service instanceof ServiceRegistrar)
      return;
    if (item.service instanceof AuthenticationService) {
      MainFrame.instance.setAuthenticationService(item);
    }
    // Trust is taken from the event's type, not from the item.
    final ServiceObject currentObject = new ServiceObject(item, ev instanceof TrustChecker.TrustedServiceDiscoveryEvent);

    // a mar felvett szolgaltatast nem vesszuk fel ujra
    if (ServiceObjects.contains(currentObject))
      return;
    // lekrjuk a proxy csoportjait
    final String[] groups = currentObject.getGroups();

    // az esemnyt az AWT szln kell kezelni
    SwingUtilities.invokeLater(
      new Runnable() {
        public void run() {
          ServiceObjects.add(currentObject);
          String[] realGroups = null;

          if (groups == null) {
            realGroups = new String[1];
            realGroups[0] = "<ANY GROUPS>";
          } else if (groups.length == 0) {
            realGroups = new String[1];
            realGroups[0] = "<NO GROUPS>";
          } else if (groups[0].equals("*")) {
            realGroups = new String[1];
            realGroups[0] = "<NOT ADMINISTRABLE>";
          } else if (groups[0].equals("**"))
            return;
          else
            realGroups = groups;

          addServiceObjectToTree(currentObject, realGroups);

          logTabbedPane.logMessage("Service added: " + currentObject.toString());
        }
      });
  }

  /**
   * Precondition: node has a parent. When the last service leaves a group, the group node is
   * removed from the root and from NodesByGroupnames. Otherwise the group label is rewritten with
   * the new count.
   */
  protected void removeServiceNodeFromTree(DefaultMutableTreeNode node) {
    DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();
    removeNodeFromParent(node);
    if (parent.getChildCount() == 0) {
      parent = (DefaultMutableTreeNode) NodesByGroupnames.remove(removeChildCount((String) parent.getUserObject()));
      if (parent == null || parent.getParent() == null) {
        logTabbedPane.logMessage("Parent not found!!!");
      } else {
        removeNodeFromParent(parent);
      }
    }
    if (parent != null) {
      parent.setUserObject(addChildCount((String) parent.getUserObject(), parent.getChildCount()));
      nodeChanged(parent);
    }
  }

  /**
   * May rewrite groups in place ("" becomes "public"). A group node is created on first use, its
   * label is recounted after every insert, and each new child is recorded under the service in
   * NodesByServices.
   */
  protected void addServiceObjectToTree(ServiceObject currentObject, String[] groups) {
    for (int j = 0; j < groups.length; j++) {
      // az "" csoport a "public" csoportkent jelenik meg
      if (groups[j].equals(""))
        groups[j] = "public";
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) NodesByGroupnames.get(groups[j]);
      if (node == null) {
        node = addNode(null, groups[j], true);
        NodesByGroupnames.put(groups[j], node);
        DefaultMutableTreeNode childnode = addNode(node, currentObject, true);
        node.setUserObject(addChildCount((String) node.getUserObject(), node.getChildCount()));
        nodeChanged(node);
        ArrayList array = (ArrayList) NodesByServices.get(currentObject);
        if (array == null) {
          array = new ArrayList();
          array.add(childnode);
          NodesByServices.put(currentObject, array);
        } else {
          array.add(childnode);
        }
      } else {
        DefaultMutableTreeNode childnode = addNode(node, currentObject, true);
        node.setUserObject(addChildCount((String) node.getUserObject(), node.getChildCount()));
        nodeChanged(node);
        ArrayList array = (ArrayList) NodesByServices.get(currentObject);
        if (array == null) {
          array = new ArrayList();
          array.add(childnode);
          NodesByServices.put(currentObject, array);
        } else {
          array.add(childnode);
        }
      }
    }
  }

  /**
   * For example, "public (3)" with count 4 gives "public (4)", and a bare "public" with count 1
   * gives "public (1)". Anything from the first "(" on is dropped.
   */
  protected String addChildCount(String str, int count) {
    String groupname = str.split("\\(", 2)[0].trim();
    return groupname + " (" + count + ")";
  }

  /**
   * For example, "public (4)" gives "public".
   */
  public static String removeChildCount(String str) {
    return str.split("\\(", 2)[0].trim();
  }

  /**
   * j csompontot szr be a szl al (null esetn a gykr al), a szolgltatsok nv szerinti sorrendjben.
   */
  public DefaultMutableTreeNode addNode(DefaultMutableTreeNode parent, Object child, boolean shouldBeVisible) {
    DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(child);
    if (parent == null)
      parent = root;
    // Only service nodes take part in the ordering. A node is inserted before the first service
    // whose label sorts after it (case-sensitive compareTo). Group nodes never stop the scan, so
    // new groups are appended in discovery order.
    int count = parent.getChildCount();
    int i = 0;
    String childName = child.toString();
    for (; i < count; i++) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) parent.getChildAt(i);
      Object o = node.getUserObject();
      if (o instanceof ServiceObject) {
        if (((ServiceObject) o).toString().compareTo(childName) > 0) {
          break;
        }
      }
    }
    insertNodeInto(childNode, parent, i);
    return childNode;
  }

  public void removeNodeFromParent(MutableTreeNode node) {
    synchronized (node) {
      super.removeNodeFromParent(node);
    }
  }

  /**
   * Egy csoport szolgltatsainak listjt adja vissza; null csoportnv esetn az sszes szolgltatst.
   */
  public ArrayList getServiceNodeList(String groupname) {
    // A null name returns the live list itself, not a copy.
    if (groupname == null)
      return ServiceObjects;
    // at kell alaktani a megjelentett csoportnevet a belso formara
    groupname = removeChildCount(groupname);
    // Converts display names back to the stored forms: "public" becomes "" and "<NOT
    // ADMINISTRABLE>" becomes "*".
    if ("public".equals(groupname))
      groupname = "";
    else if ("<NOT ADMINISTRABLE>".equals(groupname))
      groupname = "*";

    ArrayList list = new ArrayList();
    String[] groups;
    for (int i = 0; i < ServiceObjects.size(); i++) {
      groups = ((ServiceObject) ServiceObjects.get(i)).getCachedGroups();
      if (groups == null)
        continue;
      for (int j = 0; j < groups.length; j++) {
        // A cached "public" counts as "", matching the conversion above.
        if ((groups[j].equals("public") ? "" : groups[j]).equals(groupname))
          list.add(ServiceObjects.get(i));
      }
    }
    return list;
  }
}
