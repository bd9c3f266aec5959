package hu.lanlerex.irt.jgrid.browser;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;
import java.security.AccessControlException;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;

import jgrid.core.discovery.GapAccessModule;
import jgrid.core.discovery.PeriodicLookup;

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

public class ViewTreeModel extends DefaultTreeModel implements
		ServiceDiscoveryListener, TreeModelInterface {
	/** Service discovery manager */
	ServiceDiscoveryManager serviceDiscoveryManager = null;

	/** ViewTree's root node */
	DefaultMutableTreeNode root = null;

	/** Arraylist of all discovered Services */
	ArrayList ServiceObjects = new ArrayList();

	/** Log tabbed pane */
	static LogTabbedPane logTabbedPane = LogTabbedPane.getInstance();

	/** Arraylist of the views */
	Vector views = new Vector();

	/** ViewData - TreeNode match */
	HashMap NodesByViews = new HashMap();

	/** ViewData - TreeNode match */
	HashMap NodeListsByViews = new HashMap();

	/** Service - TreeNode match */
	HashMap NodesByServices = new HashMap();

	/** Trust checker */
	TrustChecker trustChecker = null;

	/** View currently edited */
	ViewData editedViewData = null;

	/** GapAccessModule instance */
	private GapAccessModule gapAccessModule;

	/** Period of wide-area lookups (in milliseconds) */
	private static final long LOOKUP_PERIOD_TIME = 30 * 1000;

	/** Active periodic lookups (one for each view) */
	private Hashtable periodicLookupsByView = new Hashtable();

	/**
	 * The names of the listeners. When a view is removed, the associated
	 * periodic lookup is terminated, together with the listener.
	 */
	private Hashtable periodicLookupListenersByView = new Hashtable();

	/**
	 * Collection of ServiceObjects by relative view (the content of the Arrays
	 * is the content of the current branch)
	 */
	private Hashtable serviceObjectsByViews = new Hashtable();

	/**
	 * Collection of views by relative ServiceObject (the content of the Arrays
	 * is the content of the current branch)
	 */
	private Hashtable viewsByServiceObjects = new Hashtable();

	/** Contains icons and methods to show details about services and viewData */
	protected class ServiceObject implements ServiceNodeObject {
		/**
		 * Services (proxies) found by LUS-based discovery (passive service
		 * discovery).
		 */
		public static final int RANGE_LOCAL = 0x0001;

		/**
		 * Services (proxies) found by registry-like mechanism (periodic lookup
		 * or multicast announcements).
		 */
		public static final int RANGE_WIDEAREA = 0x0002;

		/**
		 * This value is used when a service is found both as a local
		 * (LUS-based) service and by the registry if the "both" is the result
		 * of a single discovery (passive service discovery) it may be an access
		 * proxy discovered from the LUS; if it happens later on, the old
		 * discovery result may be discarded, and a new one will appear: the
		 * very same service, but with a real proxy);
		 */
		public static final int RANGE_BOTH = 0x0004;

		/** ServiceItem instance containing the info needed for the view */
		private ServiceItem item = null;

		/** Indicates whether or not the service was signed */
		private boolean trusted = false;

		/** Short description of the service (to show in the tree) */
		private String name = null;

		/** Method of discovery (local and/or wide-area) */
		private int discoveryOrigin = -1;

		public ServiceObject(ServiceItem item, int discoveryOrigin,
				boolean trusted) {
			this(item, discoveryOrigin);

			this.trusted = trusted;
		}

		public ServiceObject(ServiceItem item, int discoveryOrigin) {
			this.item = item;
			this.discoveryOrigin = discoveryOrigin;
		}

		/**
		 * This method returns the value RANGE_LOCAL, RANGE_WIDEAREA or
		 * RANGE_BOTH according to the discovery range of the service: a service
		 * is said local if it was discovered by means the LUS-based discovery
		 * facilities (i.e. passive discovery); a service is said wide-area if it
		 * was discovered by means of the registry or by means of the broadcast
		 * messages (e.g. discovery port protocol, type request generator) in
		 * case a service is found both as a wide-area and local service the
		 * RANGE_BOTH constant is returned (in practice, if the "both" is the
		 * result of a single discovery (passive service discovery) it may be an
		 * access proxy discovered from the LUS; if it happens later on, the old
		 * discovery result may be discarded, and a new one will appear: the
		 * very same service, but with a real proxy); the "both" case should be
		 * considered just as a curiosity though: due to the behaviour of the LUS
		 * itself (LUS and asynchronous invocation) multiple discoveries of a
		 * service might actually happen, however, in such cases two different
		 * services would actually be found (two equivalent proxies) together
		 * with two different ServiceIDs.
		 * 
		 * @returns a code indicating the origin of the discovery of the service
		 */
		public int getDiscoveryOrigin() {
			return discoveryOrigin;
		}

		public void setDiscoveryOrigin(int discoveryOrigin) {
			this.discoveryOrigin = discoveryOrigin;
		}

		public ServiceItem getServiceItem() {
			return item;
		}

		public void discard() {
			new ServiceRemover(item).start();
		}

		/**
		 * For a Jini service, Jini-style groups are its lookup groups. After
		 * trying any methods needed to discover the membership groups, cache
		 * the results to allow examination later in the event that the service
		 * becomes unavailable.
		 * 
		 * @return array of groups ("*" if not administrable or not accessible,
		 *         "**" if the service could not be reached)
		 */
		public String[] getGroups(

		) {
			return ((String[]) MainFrame.doAs(new PrivilegedAction() {
				public Object run() {
					return getGroupsAsSubject();
				}
			}));
		}

		// group retrieval as a User subject
		private String[] getGroupsAsSubject() {

			try {
				Object proxy = item.service;
				Object admin = null;
				String[] groups = null;

				// "*" means groups cannot be read: the proxy is not Administrable, getAdmin is
				// denied, or the admin is not a JoinAdmin. The result is cached for
				// getServiceNodeList(String).
				if (!(proxy instanceof Administrable)) {
					cachedGroups = new String[1];
					cachedGroups[0] = "*";
					return cachedGroups;
				}

				try {
					admin = ((Administrable) proxy).getAdmin();

				} catch (AccessControlException ace) {
					cachedGroups = new String[1];
					cachedGroups[0] = "*";

					return cachedGroups;
				}

				if (admin instanceof JoinAdmin) {
					groups = ((JoinAdmin) admin).getLookupGroups();
					cachedGroups = groups;

					return cachedGroups;

				} else {
					cachedGroups = new String[1];
					cachedGroups[0] = "*";

					return cachedGroups;
				}

			} catch (RemoteException e) {
				new ServiceRemover(item).start();

				// empty Jini-style group
				cachedGroups = new String[1];
				// "**" marks a service that could not be reached, as distinct from "*" for one
				// whose groups cannot be read.
				cachedGroups[0] = "**";

				return cachedGroups;
			}

		}

		/** Cache of List of this service's groups, for listing in tree */
		private String cachedGroups[] = null;

		public String[] getCachedGroups() {
			return cachedGroups;
		}

		/** Short description of the service */
		public String toString() {

			String name = this.getName();
			String result = "";
			if (name.equals("null") || name.equals("n/a")) {
				// With no usable name, the label comes from the last implemented interface outside
				// net.jini, com.sun and java packages. Failing that it uses the concrete class
				// name, cut after its last dot.
				Class[] ia = item.service.getClass().getInterfaces();
				String interfacename = null;
				for (int i = 0; i < ia.length; i++) {
					String p = ia[i].getPackage().toString();
					if (p.indexOf("net.jini") == -1
							&& p.indexOf("com.sun") == -1
							&& p.indexOf("java.") == -1)
						interfacename = ia[i].getName();
				}
				String fullName = (interfacename == null) ? item.service
						.getClass().getName() : interfacename;
				int lastDot = fullName.lastIndexOf('.');
				String shortName = (lastDot == -1) ? fullName : fullName
						.substring(lastDot + 1);
				// The ID label is the serviceID text up to the first "-". For example,
				// "1a2b3c4d-…" gives "Printer (1a2b3c4d)".
				result += (shortName + " (" + item.serviceID.toString().split(
						"-", 2)[0] + ")");
			} else
				result += (name + " (" + item.serviceID.toString().split(
						"-", 2)[0] + ")");
			// Any origin other than local or wide-area, including RANGE_BOTH, is shown as
			// "[L][W]".
			if (discoveryOrigin == RANGE_LOCAL)
				result = "[L]" + result;
			else if (discoveryOrigin == RANGE_WIDEAREA)
				result = "[W]" + result;
			else
				result = "[L][W]" + result;

			return result;
		}

		protected String getName() {
			if (item != null) {
				Entry[] entries = item.attributeSets;

				// The first ServiceInfo or Name entry decides the name. A null name there becomes
				// the text "null", which toString treats the same as "n/a".
				for (int i = 0; i < entries.length; i++) {
					if (entries[i] instanceof ServiceInfo) {
						String name = ((ServiceInfo) entries[i]).name;
						return ((name == null) ? "null" : name);
					} else if (entries[i] instanceof Name) {
						String name = ((Name) entries[i]).name;
						return ((name == null) ? "null" : name);
					}
				}
				return "n/a";
			} else
				return "n/a";
		}

		/**
		 * Compares two service objects. Two objects are considered to be equal
		 * if their serviceID is the same.
		 */
		public boolean equals(Object obj) {

			// equals() and hashCode() both depend only on serviceID, so list searches and every
			// HashMap/Hashtable key here treat two objects with the same ID as one service.
			Boolean equals = (Boolean) MainFrame.doAs(new PrivilegedAction() {
				public Object run() {
					return new Boolean(equalsAsSubject(obj));
				}
			});

			return equals.booleanValue();

		}

		// compare proxies as a User subject
		private boolean equalsAsSubject(Object obj) {
			if (obj instanceof ServiceObject)
				return item.serviceID
						.equals(((ServiceObject) obj).getServiceItem().serviceID);
			else if (obj instanceof ServiceItem)
				return item.serviceID.equals(((ServiceItem) obj).serviceID);
			else
				return false;

		}

		/** Hashcode is equal to hashcode of ServiceID */
		public int hashCode() {

			// Computed from serviceID alone to stay consistent with equals().
			Integer hashcode = (Integer) MainFrame.doAs(new PrivilegedAction() {
				public Object run() {
					return new Integer(item.serviceID.hashCode());
				}
			});

			return hashcode.intValue();
		}

		public boolean isTrusted() {
			return this.trusted;
		}

	}

	/**
	 * Thread meant to remove a service registration; its run method currently
	 * does nothing
	 */
	protected class ServiceRemover extends Thread {

		ServiceItem item = null;

		public ServiceRemover(ServiceItem reg) {
			item = reg;
		}

		public void run() {
		}
	}

	/**
	 * The PeriodicLookupListener class is used in order to be notified about
	 * changes in the result set returned by the periodic lookup. Whenever a
	 * notification occurs, this listener triggers a call to the
	 * ViewTreeModel.serviceAdded0(SerivceDiscoveryEvent,ViewData) method.
	 */
	private class PeriodicLookupListener implements ServiceDiscoveryListener {

		ViewData viewData;

		public PeriodicLookupListener(ViewData viewData) {
			this.viewData = viewData;
		}

		public void serviceAdded(ServiceDiscoveryEvent event) {
			serviceAdded0(event, viewData);
		}

		public void serviceRemoved(ServiceDiscoveryEvent event) {
			// Not needed (discovery removal automatically handled)
		}

		public void serviceChanged(ServiceDiscoveryEvent event) {
			// Not needed (discovery removal automatically handled)
		}

	}

	public ViewTreeModel(TrustChecker trustChecker,
			GapAccessModule gapAccessModule) {
		/** Calls the superclass */
		super(new DefaultMutableTreeNode("Views", true));
		// The cached root is the default parent in addNode when none is given.
		root = (DefaultMutableTreeNode) getRoot();

		/** Register as trustChecker listener */
		this.trustChecker = trustChecker;
		this.gapAccessModule = gapAccessModule;

		/** Load the data if the trust checker or the gap access module is not null */
		if ((trustChecker != null) || (gapAccessModule != null))
			loadData();

		// The model registers itself with the trust checker as a listener, but only when one is
		// given. The views are loaded first, so the services already known, which the checker
		// passes on at once, reach them.
		if (trustChecker != null)
			trustChecker.addListener(this);

	}

	public synchronized void addView(ViewData viewdata) {
		/** Add the view to the list */
		views.add(viewdata);

		/** Adds the node for that view and associate it */
		DefaultMutableTreeNode node = addNode(null, viewdata, true);

		NodesByViews.put(viewdata, node);

		/** Insert the view to the model and get its index */
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) this.getRoot();
		root.add(node);
		this.nodesWereInserted(root, new int[] { root.getIndex(node) });

		/**
		 * If the current view needs to be searched for services over the gap --
		 * i.e. if its discovery range is not local only (range 1) -- it's
		 * necessary to create a periodic lookup (find service by template) with
		 * the service template and filter preferences specified for the
		 * current view.
		 */
		if (viewdata.getRange() != ViewData.RANGE_LOCAL) {
			// Views with a range other than 1 need a non-null gapAccessModule. The lookup repeats
			// every LOOKUP_PERIOD_TIME, 30 * 1000 = 30000 ms, which is 30 s.
			PeriodicLookup pl = gapAccessModule.createPeriodicLookup(viewdata
					.getCoveringTemplate(), viewdata.getCoveringFilter(),
					Integer.MAX_VALUE, Integer.MAX_VALUE, LOOKUP_PERIOD_TIME);
			periodicLookupsByView.put(viewdata, pl);
			PeriodicLookupListener pll = new PeriodicLookupListener(viewdata);
			periodicLookupListenersByView.put(viewdata, pll);
			// The lookup, its listener and both map entries are registered before start(), so
			// removeView and viewChanged can always find them.
			pl.addListener(pll);

			/**
			 * If the gapAccessModule is currently active, then the associated
			 * periodicLookup starts as well, otherwise it will be automatically
			 * started when gapAccessModule gets reactivated.
			 */
			if (!gapAccessModule.isSuspended())
				pl.start();
		}
	}

	public synchronized void removeView(ViewData viewdata) {
		/** Remove the view from the list */
		views.remove(viewdata);

		/** Get the associated node and remove both from the views and the model */
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) NodesByViews
				.get(viewdata);
		NodesByViews.remove(viewdata);
		NodeListsByViews.remove(viewdata);
		serviceObjectsByViews.remove(viewdata);
		for (Iterator iter = viewsByServiceObjects.values().iterator(); iter.hasNext();)
			((Vector) iter.next()).remove(viewdata);

		/**
		 * Now delete from the model (the node from the view has already
		 * automatically deleted the subnodes - services - by the
		 * DefaultMutableTreeNode class)
		 */

		DefaultMutableTreeNode root = (DefaultMutableTreeNode) this.getRoot();
		// The index is read before removal because nodesWereRemoved needs the child's former
		// position.
		int index = root.getIndex(node);
		root.remove(node);
		this.nodesWereRemoved(root, new int[] { index },
				new Object[] { node });

		/**
		 * If the view that is being removed is able to find services over the
		 * gap, the associated periodic lookup shall be removed as well
		 */
		if (viewdata.getRange() != ViewData.RANGE_LOCAL) {
			// Expects the view to have a lookup, which addView creates for every range other than
			// 1.
			PeriodicLookup pl = (PeriodicLookup) periodicLookupsByView
					.remove(viewdata);
			pl.terminate();
			periodicLookupListenersByView.remove(viewdata);
		}
	}

	public void serviceChanged(ServiceDiscoveryEvent ev) {
		serviceChanged0(ev);
	}

	private void serviceChanged0(ServiceDiscoveryEvent ev) {
		boolean exists = true;
		ServiceObject oldObject = null;
		ServiceObject newObject = null;

		ServiceItem newitem = ev.getPostEventServiceItem();
		ServiceItem olditem = ev.getPreEventServiceItem();

		// Runs on the calling thread. The removal goes first so that, when the stored entry was
		// local-only, the re-add builds a fresh entry from the post-event item. This relies on the
		// serviceID staying the same.
		logTabbedPane.logMessage("service changed: "
				+ newitem.getClass().getName());

		oldObject = new ServiceObject(olditem, ServiceObject.RANGE_LOCAL);
		newObject = new ServiceObject(newitem, ServiceObject.RANGE_LOCAL);

		// current code works because, when a service changes attributes, the
		// serviceID does not change
		serviceRemoved0(new ServiceDiscoveryEvent(this, olditem, null));
		serviceAdded0(new ServiceDiscoveryEvent(this, null, newitem));
	}

	public void serviceRemoved(final ServiceDiscoveryEvent ev) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				serviceRemoved0(ev);
			}
		});
	}

	private synchronized void serviceRemoved0(ServiceDiscoveryEvent ev) {
		boolean exists = true;
		ServiceObject currentObject = null;

		ServiceItem item = ev.getPreEventServiceItem();

		logTabbedPane.logMessage("removing service: "
				+ item.service.getClass().getName());

		exists = false;
		currentObject = new ServiceObject(item, ServiceObject.RANGE_LOCAL);

		// check if the service is present in the list
		try {
			// currentObject is only a lookup key, since equality is by serviceID. indexOf gives -1
			// for an unknown service, and get(-1) throws, which ends the removal.
			currentObject = (ServiceObject) ((ServiceObjects
					.get(ServiceObjects.indexOf(currentObject))));
		} catch (IndexOutOfBoundsException ex) {
			return;
		}

		// A service whose origin is RANGE_WIDEAREA matches neither branch and is left in the list
		// and the tree.
		if (currentObject.getDiscoveryOrigin() == ServiceObject.RANGE_LOCAL) {
			if (!ServiceObjects.remove(currentObject))
				return;

			logTabbedPane.logMessage("Service disappeared locally: "
					+ item.serviceID);

			removeServiceObjectFromTree(currentObject);
		} else if (currentObject.getDiscoveryOrigin() == ServiceObject.RANGE_BOTH) {
			// A service found both ways is kept but loses its local origin. It stays in wide-area
			// and both-range views and leaves only local-only ones.
			currentObject.setDiscoveryOrigin(ServiceObject.RANGE_WIDEAREA);

			if (viewsByServiceObjects.get(currentObject) != null) {
				for (Iterator iter = ((Vector) viewsByServiceObjects
						.get(currentObject)).iterator(); iter.hasNext();) {
					ViewData currentView = (ViewData) iter.next();

					// local-only views (range 1) lose the service
					if (currentView.getRange() == ViewData.RANGE_LOCAL) {
						((Vector) serviceObjectsByViews.get(currentView))
								.remove(currentObject);

						for (Iterator iter2 = ((Vector) NodeListsByViews
								.get(currentView)).iterator(); iter2.hasNext();) {
							DefaultMutableTreeNode node = (DefaultMutableTreeNode) iter2
									.next();

							// equals() compares serviceIDs, so any node whose service has the same
							// ID matches. Only the first such node in the view is removed.
							if (node.getUserObject().equals(currentObject)) {
								this.removeNodeFromParent(node);
								iter2.remove();

								((ArrayList) NodesByServices.get(currentObject))
										.remove(node);

								// iter is over the service's own view vector in
								// viewsByServiceObjects. Removing through the iterator keeps the
								// walk valid while the local-only view is unlinked from the
								// service.
								iter.remove();
								break;
							}
						}
					}
				}
			}

			// notify the model about the changing of the child object
			for (Iterator iter = ((ArrayList) NodesByServices
					.get(currentObject)).iterator(); iter.hasNext();) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) iter
						.next();
				nodeChanged(node);

			}

			return;
		}
	}

	private synchronized void removeServiceObjectFromTree(
			ServiceObject serviceObject) {
		Vector views = (Vector) viewsByServiceObjects.get(serviceObject);
		ArrayList nodelist = (ArrayList) NodesByServices.get(serviceObject);

		// first remove service object from all its views
		if (views != null) {
			// The per-view service and node lists are cleared before the nodes are detached from
			// the model.
			for (Iterator iter = views.iterator(); iter.hasNext();) {
				ViewData currentView = (ViewData) iter.next();

				((Vector) serviceObjectsByViews.get(currentView))
						.remove(serviceObject);
				((Vector) NodeListsByViews.get(currentView)).removeAll(nodelist);
			}
		}

		// then erase all service's nodes
		if (nodelist != null) {
			for (Iterator iter = nodelist.iterator(); iter.hasNext();) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) iter
						.next();
				this.removeNodeFromParent(node);
			}
		}

		NodesByServices.remove(serviceObject);
		viewsByServiceObjects.remove(serviceObject);
	}

	public void serviceAdded(final ServiceDiscoveryEvent ev) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				serviceAdded0(ev);
			}
		});
	}

	private synchronized ViewData[] getAffectedViews(ServiceObject service) {
		/**
		 * Returns the views that accept the service and whose range is either
		 * local (1) or both (4).
		 */

		if (service == null) {
			logTabbedPane
					.logMessage("Warning: null service in ViewtreeModel.getAffectedViews()");
			return new ViewData[0];
		} else {
			// defines a set of sets of views
			Vector affectedViews = new Vector();

			// finds all views covering the service object
			for (Iterator iter = views.iterator(); iter.hasNext();) {
				ViewData current = (ViewData) iter.next();
				int currentRange;

				// Only views of range 1 (local) or 4 (both) get locally discovered services here.
				// Other ranges get services only through their own PeriodicLookupListener.
				if (current.accept(service.getServiceItem())) {
					// decides whether to proceed or not
					currentRange = current.getRange();
					// only views with range both (4) or local (1) are taken
					if (currentRange == ViewData.RANGE_BOTH
							|| currentRange == ViewData.RANGE_LOCAL)
						affectedViews.add(current);
				}
			}

			logTabbedPane.logMessage("Number of affected views: "
					+ affectedViews.size());

			return (ViewData[]) affectedViews.toArray(new ViewData[0]);
		}
	}

	/**
	 * This method is used to handle periodic lookup based discoveries (i.e.
	 * wide-area discoveries); if the service is already included inside the
	 * serviceobject list and was found over the local area, its discovery
	 * origin becomes RANGE_BOTH. If the service is new, it is added to the
	 * list. In both cases the service is added to the tree under the given
	 * view.
	 */
	private synchronized void serviceAdded0(ServiceDiscoveryEvent ev,
			ViewData viewData) {
		ServiceObject currentObject = null;

		ServiceItem item = ev.getPostEventServiceItem();

		// create new serviceObject and add node to tree
		currentObject = new ServiceObject(item, ServiceObject.RANGE_WIDEAREA,
				ev instanceof TrustChecker.TrustedServiceDiscoveryEvent);

		// contains() matches by serviceID. A service already stored is added under the view as the
		// stored entry, so every node of the service holds the one object in ServiceObjects.
		if (!ServiceObjects.contains(currentObject))
			ServiceObjects.add(currentObject);
		else {
			// if the just-discovered service was previously discovered locally
			ServiceObject storedSO = (ServiceObject) (((ServiceObjects
					.get(ServiceObjects.indexOf(currentObject)))));
			currentObject = storedSO;
			if (storedSO.getDiscoveryOrigin() == ServiceObject.RANGE_LOCAL) {
				// simply adds the just-discovered node to the views that it
				// matches
				currentObject.setDiscoveryOrigin(ServiceObject.RANGE_BOTH);
			}
		}

		addServiceObjectToTree(currentObject, new ViewData[] { viewData });
	}

	private synchronized void serviceAdded0(ServiceDiscoveryEvent ev) {
		boolean exists = true;
		ServiceObject currentObject = null;

		ServiceItem item = ev.getPostEventServiceItem();

		// Lookup services themselves are never listed in the tree.
		if (item.service instanceof ServiceRegistrar)
			return;

		// create new serviceObject and add node to tree

		// build a new ServiceObject instance
		currentObject = new ServiceObject(item, ServiceObject.RANGE_LOCAL,
				ev instanceof TrustChecker.TrustedServiceDiscoveryEvent);

		if (!ServiceObjects.contains(currentObject)) {
			ServiceObjects.add(currentObject);
			exists = false;
		} else {
			currentObject = (ServiceObject) ((ServiceObjects
					.get(ServiceObjects.indexOf(currentObject))));

			if (currentObject.getDiscoveryOrigin() == ServiceObject.RANGE_WIDEAREA)
				currentObject.setDiscoveryOrigin(ServiceObject.RANGE_BOTH);
		}

		ViewData[] affectedViews = getAffectedViews(currentObject);
		if (affectedViews == null || affectedViews.length == 0) { // no matching
																	// views
			return;
		} else { // if there is the possibility to add it to a view, then add
					// service node to tree

			addServiceObjectToTree(currentObject, affectedViews);

			// updates all occurences of the service in all branches
			ArrayList al = (ArrayList) NodesByServices.get(currentObject);
			// Every node of the service is refreshed so its label shows the new origin tag, for
			// example "[W]" becoming "[L][W]".
			if (al != null)
				for (Iterator iter = al.iterator(); iter.hasNext();) {
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) iter
							.next();
					nodeChanged(node);
				}
			else
				return;

		}
	}

	protected void removeServiceNodeFromTree(DefaultMutableTreeNode node) {
		// The parent is read before removal, because removeNodeFromParent detaches the node and
		// clears its parent. The parent's user object is the owning ViewData.
		DefaultMutableTreeNode parent = ((DefaultMutableTreeNode) (node
				.getParent()));
		removeNodeFromParent(node);

		for (Iterator iter = views.iterator(); iter.hasNext();) {
			ViewData view = (ViewData) iter.next();

			Vector list = (Vector) NodeListsByViews.get(view);

			if (list != null)
				for (Iterator listiter = list.iterator(); listiter.hasNext();) {
					DefaultMutableTreeNode node2 = (DefaultMutableTreeNode) listiter
							.next();
					if (node == node2)
						listiter.remove();
				}
		}

		{
			ViewData view = (ViewData) parent.getUserObject();
			Vector sobjects = (Vector) serviceObjectsByViews.get(view);
			sobjects.remove(node.getUserObject());

			Vector views = (Vector) viewsByServiceObjects.get(node
					.getUserObject());
			views.remove(view);
		}

		// finds the list from NodesByServices which contains the node
		for (Iterator iter = NodesByServices.keySet().iterator(); iter
				.hasNext();) {
			// Only the first list containing the node is edited.
			ServiceObject so = (ServiceObject) iter.next();
			ArrayList list = (ArrayList) NodesByServices.get(so);
			if (list.remove(node))
				break;
		}
	}

	/**
	 * Real method to add a new serviceNode to the tree. This is called by
	 * serviceAdded0(ServiceDiscoveryEvent ev) when a LUS based discovery
	 * occurs, and by serviceAdded0(ServiceDiscoveryEvent,ViewData) when a
	 * wide-area service discovery (registry lookup) occurs
	 */
	protected void addServiceObjectToTree(ServiceObject currentObject,
			ViewData[] affectedViews) {
		// add branch to all views in the affected set of views
		for (int i = 0; i < affectedViews.length; i++) {
			// The view currently being edited (editedViewData) gets no nodes.
			ViewData currentView = affectedViews[i];

			DefaultMutableTreeNode node;

			// the view being edited is skipped
			if (affectedViews[i] != editedViewData) {

				// The duplicate check means one service gets at most one node per view, even when
				// several discoveries report it.
				boolean isServiceUnderView = false;
				if (serviceObjectsByViews.containsKey(currentView)) {
					Vector vec = (Vector) serviceObjectsByViews
							.get(currentView);

					if (vec.contains(currentObject))
						isServiceUnderView = true;
					else
						vec.add(currentObject);
				} else {
					// new view, its list is empty
					Vector newvec = new Vector();
					newvec.add(currentObject);
					serviceObjectsByViews.put(currentView, newvec);
				}

				if (!isServiceUnderView) {
					node = ((DefaultMutableTreeNode) NodesByViews
							.get(affectedViews[i]));

					// add node to the end of the view and notify the model
					DefaultMutableTreeNode childnode = addNode(node,
							currentObject, true);

					nodeChanged(node);

					// put (service,view) pair to vector
					if (viewsByServiceObjects.containsKey(currentObject))
						((Vector) viewsByServiceObjects.get(currentObject))
								.add(currentView);
					else {
						Vector v = new Vector();
						v.add(currentView);
						viewsByServiceObjects.put(currentObject, v);
					}

					// puts node into array list related to this view
					if (NodeListsByViews.containsKey(affectedViews[i]))
						((Vector) NodeListsByViews.get(affectedViews[i]))
								.add(childnode);
					else {
						Vector nodelist = new Vector();
						nodelist.add(childnode);
						NodeListsByViews.put(affectedViews[i], nodelist);
					}

					// and to list of hashmap for services
					ArrayList array = (ArrayList) NodesByServices
							.get(currentObject);
					if (array == null) {
						// then it must be new
						array = new ArrayList();
						array.add(childnode);
						NodesByServices.put(currentObject, array);
					} else
						// previous
						array.add(childnode);

				}

			}
		}
	}

	protected String addChildCount(String str, int count) {
		// Splits at the first "(": "printers (2)" with count 5 gives "printers (5)". A name that
		// itself contains "(" is cut at that point.
		String groupname = str.split("\\(", 2)[0];

		return groupname.trim() + " (" + count + ")";
	}

	protected String removeChildCount(String str) {
		return (str.split("\\(", 2)[0].trim());
	}

	public DefaultMutableTreeNode addNode(DefaultMutableTreeNode parent,
			Object child, boolean shouldBeVisible) {
		DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(child);

		if (parent == null) {
			parent = this.root;
		}

		// add child at the end of its parent list of children
		this.insertNodeInto(childNode, parent, parent.getChildCount());

		return childNode;
	}

	// removes the node while holding its lock
	public void removeNodeFromParent(MutableTreeNode node) {
		// Holds the node's monitor during removal so other code locking the same node cannot
		// interleave with it.
		synchronized (node) {
			super.removeNodeFromParent(node);
		}
	}

	public ArrayList getServiceNodeList(String groupname) {
		if (groupname == null) {
			// Returns the live ServiceObjects list itself, so callers see later additions and
			// removals.
			return ServiceObjects;
		} else {
			// removes suffix
			groupname = removeChildCount(groupname);

			// Display labels map to cached group names: "public (3)" becomes "public", then "".
			// "<NOT ADMINISTRABLE>" becomes "*". Services whose groups were never fetched (cache
			// null) are skipped.
			groupname = groupname.equals("public") ? "" : groupname
					.equals("<NOT ADMINISTRABLE>") ? "*" : groupname;

			ArrayList list = new ArrayList();
			String[] groups = null; // some may be cached
			for (int i = 0; i < ServiceObjects.size(); i++) {
				groups = ((ServiceObject) (ServiceObjects.get(i)))
						.getCachedGroups();

				if (groups != null)
					// otherwise inaccessible
					for (int j = 0; j < groups.length; j++)
						if (groups[j].equals(groupname))
							list.add(ServiceObjects.get(i));
			}

			return list;
		}
	}

	public ArrayList getServiceNodeList(ViewData viewdata) {
		ArrayList list = new ArrayList();

		if (viewdata != null) {
			Vector nodelist = ((Vector) NodeListsByViews.get(viewdata));

			if (nodelist == null)
				return new ArrayList(0);
			else {
				for (int i = 0; i < nodelist.size(); i++) {
					list.add(((DefaultMutableTreeNode) nodelist.get(i))
							.getUserObject());
				}
			}
		} else {

			Vector nodelist = null;
			for (Iterator iter = NodeListsByViews.values().iterator(); iter
					.hasNext();) {
				try {
					nodelist = ((Vector) iter.next());

					for (int i = 0; i < nodelist.size(); i++) {
						if (!list.contains(
								(((DefaultMutableTreeNode) nodelist.get(i))
										.getUserObject()))) {
							list
									.add(((DefaultMutableTreeNode) nodelist
											.get(i)).getUserObject());
						}
					}
				} catch (ConcurrentModificationException ex) {
					// start over with a fresh iterator
					list.clear();
					// After a concurrent change the collected results are dropped and the walk
					// starts over on a new iterator. Duplicates are skipped by equals(), that is
					// by serviceID.
					iter = NodeListsByViews.values().iterator();
				}

			}
		}
		return list;
	}

	public void setEditedViewData(ViewData vd) {
		this.editedViewData = vd;
	}

	public ViewData getCurrentViewData() {
		return null;
	}

	void viewNodeChanged(DefaultMutableTreeNode node) {
		ViewData viewdata = (ViewData) node.getUserObject();
		viewChanged(viewdata);
	}

	// when a view is changed -- i.e. when a new criterion is placed into the
	// view -- its service nodes are brought in line with the view and its
	// periodic lookup is recreated
	void viewChanged(ViewData viewdata) {
		// Collect all services in serviceobjectlist that match the view
		// for any of them check whether the view's associated nodelist
		// contains it; if it doesn't, add it to the view's nodelist
		Vector viewnodechildren = ((Vector) NodeListsByViews.get(viewdata));

		boolean found;

		// update
		for (Iterator iter = ServiceObjects.iterator(); iter.hasNext();) {
			ServiceObject serviceObj = (ServiceObject) iter.next();

			// A service belongs under the view only if its discovery origin is in the view's range
			// and the view accepts its item. Otherwise its node under this view is removed.
			if (viewdata.isInRange(serviceObj.getDiscoveryOrigin())
					&& viewdata.accept(serviceObj.getServiceItem())) {
				found = false;
				// see if the nodes linked to the view have the serviceObj as a
				// user object
				if (viewnodechildren != null)
					for (Iterator iter2 = viewnodechildren.iterator(); iter2
							.hasNext();) {
						DefaultMutableTreeNode currentnode = (DefaultMutableTreeNode) iter2
								.next();
						if (currentnode.getUserObject() == serviceObj) {
							found = true;
							break;
						}
					}

				if (!found) {
					// add serviceObject also to the view
					addServiceObjectToTree(serviceObj,
							new ViewData[] { viewdata });
				}
			} else {
				// services no longer matching the view are removed from it
				if (viewnodechildren != null)
					for (Iterator iter2 = viewnodechildren.iterator(); iter2
							.hasNext();) {
						DefaultMutableTreeNode currentnode = (DefaultMutableTreeNode) iter2
								.next();
						// Identity (==) is used, not equals(), so only the exact ServiceObject
						// held in ServiceObjects matches a node's user object here.
						if (currentnode.getUserObject() == serviceObj) {
							removeServiceNodeFromTree(currentnode);

							// Once the view drops a service found both ways, the service reverts
							// to local-only origin.
							if (((ServiceObject) (currentnode.getUserObject()))
									.getDiscoveryOrigin() == ServiceObject.RANGE_BOTH)
								((ServiceObject) (currentnode.getUserObject()))
										.setDiscoveryOrigin(ServiceObject.RANGE_LOCAL);
							// removeServiceNodeFromTree removes the node from viewnodechildren,
							// the vector iter2 walks, so the loop must stop at once. Calling
							// iter2.next() again would throw ConcurrentModificationException.
							break;
						}
					}

			}
		}

		// Recreate the periodic lookup of the view with its current criteria. A local view (range
		// 1) has none; the old lookup, if any, is terminated.
		PeriodicLookup pl = (PeriodicLookup) periodicLookupsByView
				.remove(viewdata);
		if (pl != null)
			pl.terminate();
		if (viewdata.getRange() == ViewData.RANGE_LOCAL)
			return;
		pl = gapAccessModule
				.createPeriodicLookup(viewdata.getCoveringTemplate(), viewdata
						.getCoveringFilter(), Integer.MAX_VALUE,
						Integer.MAX_VALUE, LOOKUP_PERIOD_TIME);
		periodicLookupsByView.put(viewdata, pl);

		PeriodicLookupListener pll = new PeriodicLookupListener(viewdata);
		periodicLookupListenersByView.put(viewdata, pll);
		pl.addListener(pll);

		if (!gapAccessModule.isSuspended())
			pl.start();
	}

	private void loadData() {
		// Loads views from file
		String homedir = MainFrame.getConfigDir();
		String sep = System.getProperty("file.separator");
		ObjectInputStream ois = null;

		try {
			ois = new ObjectInputStream(new FileInputStream(homedir + sep
					+ ".browserviews"));

			try{
				int count = 0;
				// The file holds an int count followed by that many ViewData objects, as written
				// by saveData. A view that fails to read is logged and skipped, and reading goes
				// on with the next one.
				count = ois.readInt();

				for (int i = 0; i < count; i++) {
					ViewData vd = null;

					try {
						vd = (ViewData) ois.readObject();
					} catch (ClassNotFoundException ex) {
						logTabbedPane.logMessage(LogTabbedPane.STDERR,
								"Error reading view data: " + ex.getMessage());
					} catch (IOException ex) {
						logTabbedPane.logMessage(LogTabbedPane.STDERR,
								"Error reading view data: " + ex.getMessage());
					} catch (Exception ex) {
						logTabbedPane.logMessage(LogTabbedPane.STDERR,
								"Error reading view data: " + ex.getMessage());
					}

					if (vd != null)
						addView(vd);
				}
			} catch (IOException ex){
				logTabbedPane.logMessage(LogTabbedPane.STDERR,
					"Error reading view data");
			}

			ois.close();

		} catch (IOException ex1) {
			logTabbedPane.logMessage(LogTabbedPane.STDERR,
					"View file '.browserviews' does not exists or is not accessible");
		}
	}

	public void saveData() {
		// Saves views to file
		String homedir = MainFrame.getConfigDir();
		String sep = System.getProperty("file.separator");

		try {
			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(
					homedir + sep + ".browserviews"));
			// The count is written first and the views follow in list order, so loadData re-adds
			// them in the same tree order.
			oos.writeInt(views.size());

			for (Iterator iter = views.iterator(); iter.hasNext();) {
				ViewData vd = (ViewData) iter.next();
				oos.writeObject(vd);
			}

			oos.close();
		} catch (Exception ex) {
			logTabbedPane.logException(ex);
		}
	}
}
