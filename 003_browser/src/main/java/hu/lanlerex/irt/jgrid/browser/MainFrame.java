/*
 * Builds and runs the main window of a Jini service browser. main logs in if the configuration
 * names a LoginContext, installs a security manager and plugin class loader, then creates the
 * lookup and service discovery managers and the frame as the main Subject. The frame shows
 * services, views and registrars in three tabbed trees. Selecting a node swaps the right-hand list
 * or table and pushes the chosen ServiceNodeObject to serviceSelectionListeners, which show its
 * attribute panel. The popup and Service menus are rebuilt for each selected service from its
 * UIDescriptor attributes and send their commands to ServiceMenuActionPerformed, which shows info,
 * opens service UIs through initUI, opens admin dialogs or starts unicast discovery. The
 * constructor needs mainSubject, serviceDiscoveryManager, loginAction and logTabbedPane already
 * set, which main does in that order.
 */
package hu.lanlerex.irt.jgrid.browser;

import com.sun.security.auth.NTUserPrincipal;

import hu.lanlerex.irt.jgrid.browser.event.AgregateEventListener;
import hu.lanlerex.irt.jgrid.browser.plugin.BrowserContext;
import hu.lanlerex.irt.jgrid.browser.plugin.Console;
import hu.lanlerex.irt.jgrid.browser.plugin.Plugin;
import hu.lanlerex.irt.jgrid.browser.plugin.impl.PluginManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.JarURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import java.rmi.server.ExportException;
import java.security.AccessControlException;
import java.security.Policy;
import java.security.Principal;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.JWindow;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.EtchedBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import jgrid.core.awt.SubjectEventQueue;
import jgrid.core.discovery.GapAccessModule;
import jgrid.core.entry.ServiceLocation;
import jgrid.core.security.auth.AuthenticationService;

import net.jini.admin.Administrable;
import net.jini.admin.JoinAdmin;
import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;
import net.jini.config.ConfigurationProvider;
import net.jini.config.EmptyConfiguration;
import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.discovery.DiscoveryGroupManagement;
import net.jini.discovery.LookupDiscoveryManager;
import net.jini.lookup.LookupCache;
import net.jini.lookup.ServiceDiscoveryListener;
import net.jini.lookup.ServiceDiscoveryManager;
import net.jini.lookup.entry.UIDescriptor;
import net.jini.lookup.ui.attribute.UIFactoryTypes;
import net.jini.lookup.ui.factory.DialogFactory;
import net.jini.lookup.ui.factory.FrameFactory;
import net.jini.lookup.ui.factory.JComponentFactory;
import net.jini.lookup.ui.factory.JDialogFactory;
import net.jini.lookup.ui.factory.JFrameFactory;
import net.jini.lookup.ui.factory.JWindowFactory;
import net.jini.lookup.ui.factory.PanelFactory;
import net.jini.lookup.ui.factory.WindowFactory;

/**
 * Registers itself as a TreeModelListener on the service, lookup and view tree models; of those
 * callbacks only treeNodesRemoved does work, dropping cached attribute panels.
 */
public class MainFrame extends JFrame implements TreeModelListener {

    /**
     * View type codes compared by setViewType and serviceTreeSelectionChanged: ICON_VIEW shows a
     * wrapping icon JList, LIST_VIEW a JTable built on ServiceTableModel.
     */
    final static int ICON_VIEW = 1;
    final static int LIST_VIEW = 2;
    /**
     * Starts as ICON_VIEW to match the Icon list radio item that jbInit preselects.
     */
    private int viewType = ICON_VIEW;

    /**
     * The instance of the service discovery manager.
     */
    static ServiceDiscoveryManager serviceDiscoveryManager = null;

    /**
     * The reference to the LookupTreePanel object.
     */
    LookupTreePanel lookupTreePanel;

    /**
     * The reference to the ServiceTreePanel object.
     */
    ServiceTreePanel serviceTreePanel;

    /**
     * The reference to the ViewTreePanel object.
     */
    ViewTreePanel viewTreePanel;

    protected final String DEMO_TEXT = "Jini Service Browser";

    /**
     * Model of the locator combo: each new, distinct entry is also written to the history file
     * through fos.
     */
    LocatorComboModel locatorComboModel = new LocatorComboModel();
    /**
     * Model of the group combo: distinct entries only, and nothing is persisted.
     */
    LocatorCombo2Model locatorCombo2Model = new LocatorCombo2Model();
    /**
     * Tracks whether discovery is set to ALL_GROUPS; set false in jbInit when the manager starts
     * with NO_GROUPS and flipped by the two group toolbar handlers.
     */
    private boolean AllGroup = true;

    /**
     * Cache of attribute panels keyed by ServiceNodeObject, filled by
     * MainServiceSelectionListerner and pruned in treeNodesRemoved so a removed service's panel is
     * not reused.
     */
    protected HashMap AttributePanelsByServiceItems = new HashMap();
    /**
     * Autoflushing history writer opened in loadConfiguration; null when neither the home nor the
     * working directory file could be opened, in which case new locators are simply not recorded.
     * Closed in fileExit.
     */
    protected PrintWriter fos = null;
    /**
     * Reader over the history file; loadConfiguration closes it after reading the home copy.
     */
    protected BufferedReader fin = null;
    /**
     * Locator URLs read from the history file; jbInit feeds them into the locator combo and
     * addToLocatorList uses it to skip duplicates.
     */
    protected Vector LocatorList = new Vector();

    /**
     * Settings loaded from the .browserconfig file; reloadConfiguration reads the proxy keys from
     * it and OptionsDialog receives the same object and file.
     */
    protected static Properties ConfigProperties = new Properties();
    /**
     * Path of the settings file, set in loadConfiguration and handed to OptionsDialog.
     */
    protected static File ConfigFile;
    public final static String COMPONENT = "hu.lanlerex.irt.jgrid.browser.Browser";
    /**
     * Shared by the static main and the instance code under the COMPONENT name, which is also the
     * configuration component used to look up the loginContext entry.
     */
    static Logger logger = Logger.getLogger(COMPONENT);
    // stays empty when main can't read the configuration file
    static Configuration browserConfiguration = EmptyConfiguration.INSTANCE;
    /**
     * Null until main sets it; the constructor refuses to run while it is null, and both doAs
     * methods run their actions as this Subject.
     */
    private static Subject mainSubject = null;

    /**
     * Set at the start of the constructor, so it points at the frame even while the frame is still
     * being built.
     */
    static MainFrame instance;

    /**
     * Table for the registrar view. Columns 0 to 3 use the inherited getters; columns 4 and 5 cast
     * the row to LookupTreeModel.RegistrarObject, so this model only works on rows that are
     * registrar nodes.
     */
    class LookupTableModel extends BrowserTableModel {

        public LookupTableModel(LookupTreeModel treeModel, String groupname) {
            super(treeModel, groupname);
        }

        @Override
        public int getColumnCount() {
            // Must match the cases handled in getColumnName and getValueAt; any other index yields
            // n/a.
            return 6;
        }

        @Override
        public String getColumnName(int column) {
            switch (column) {
                case 0:
                    return "Name";
                case 1:
                    return "Manufacturer";
                case 2:
                    return "Version";
                case 3:
                    return "Service ID";
                case 4:
                    return "Host";
                case 5:
                    return "Port";
                default:
                    return "n/a";
            }
        }

        @Override
        public Object getValueAt(int row, int column) {
            switch (column) {
                case 0:
                    return getName(row);
                case 1:
                    return getManufacturer(row);
                case 2:
                    return getVersion(row);
                case 3:
                    return getServiceID(row);
                case 4:
                    return ((LookupTreeModel.RegistrarObject) objectList.get(row)).getHost();
                case 5:
                    // The port is boxed as an Integer because getValueAt returns Object.
                    return new Integer(((LookupTreeModel.RegistrarObject) objectList.get(row)).getPort());
                default:
                    return "n/a";
            }
        }
    }

    /**
     * Table for the service list in LIST_VIEW: the same first four columns as the registrar table
     * plus country and locality taken from the service's ServiceLocation attribute.
     */
    public class ServiceTableModel extends BrowserTableModel {

        public ServiceTableModel(ServiceTreeModel treeModel, String groupname) {
            super(treeModel, groupname);
        }

        @Override
        public int getColumnCount() {
            return 6;
        }

        @Override
        public String getColumnName(int column) {
            switch (column) {
                case 0:
                    return "Name";
                case 1:
                    return "Manufacturer";
                case 2:
                    return "Version";
                case 3:
                    return "Service ID";
                case 4:
                    return "Country";
                case 5:
                    return "Locality";
                default:
                    return "n/a";
            }
        }

        @Override
        public Object getValueAt(int row, int column) {
            switch (column) {
                case 0:
                    return getName(row);
                case 1:
                    return getManufacturer(row);
                case 2:
                    return getVersion(row);
                case 3:
                    return getServiceID(row);
                case 4:
                    return getCountry(row);
                case 5:
                    return getLocality(row);
                default:
                    return "n/a";
            }
        }

        /**
         * Scans the attribute sets in order and returns the country field of the first
         * ServiceLocation; a row with no service item or no ServiceLocation shows n/a. Example:
         * attributes [Name, ServiceLocation(country "HU")] give HU.
         */
        protected String getCountry(int row) {
            ServiceNodeObject object = (ServiceNodeObject) objectList.get(row);
            ServiceItem item = object.getServiceItem();
            if (item != null) {
                Entry[] entries = item.attributeSets;
                for (int i = 0; i < entries.length; i++) {
                    if (entries[i] instanceof ServiceLocation) {
                        return ((ServiceLocation) entries[i]).country;
                    }
                }
                return "n/a";
            } else {
                return "n/a";
            }
        }

        /**
         * Same scan as getCountry, but returns the locality field of the first ServiceLocation
         * found; the field is returned as is, so a ServiceLocation without a locality shows an
         * empty cell.
         */
        protected String getLocality(int row) {
            ServiceNodeObject object = (ServiceNodeObject) objectList.get(row);
            ServiceItem item = object.getServiceItem();
            if (item != null) {
                Entry[] entries = item.attributeSets;
                for (int i = 0; i < entries.length; i++) {
                    if (entries[i] instanceof ServiceLocation) {
                        return ((ServiceLocation) entries[i]).locality;
                    }
                }
                return "n/a";
            } else {
                return "n/a";
            }
        }
    }

    class LocatorComboModel extends DefaultComboBoxModel {

        public LocatorComboModel() {
            super();
        }

        public LocatorComboModel(Object[] items) {
            super(items);
        }

        public LocatorComboModel(Vector items) {
            super(items);
        }

        @Override
        public void addElement(Object anObject) {
            // getIndexOf returns -1 for an unknown element, so only first occurrences get past
            // this check.
            if (getIndexOf(anObject) < 0) {
                super.addElement(anObject);
                if (fos != null) {
                    fos.println(anObject.toString());
                }
            }
        }
    }

    /**
     * Group combo model; it only drops duplicates and writes nothing to disk.
     */
    class LocatorCombo2Model extends DefaultComboBoxModel {

        public LocatorCombo2Model() {
            super();
        }

        public LocatorCombo2Model(Object[] items) {
            super(items);
        }

        public LocatorCombo2Model(Vector items) {
            super(items);
        }

        @Override
        public void addElement(Object anObject) {
            if (getIndexOf(anObject) < 0) {
                super.addElement(anObject);
            }
        }
    }

    /**
     * Mouse handling for the registrar tree. A left click updates the right-hand panels like a
     * selection change; a double click on a service node whose admin object is a JoinAdmin also
     * opens a ServiceAdminDialog. Popup triggers show a ServiceListPopup for service nodes.
     */
    class LookupMouseAdapter extends MouseAdapter {

        ServiceListPopup popup;

        public LookupMouseAdapter() {
            super();
            popup = new ServiceListPopup();
        }

        @Override
        public void mouseClicked(MouseEvent ev) {
            // The source is always the registrar tree, since jbInit only adds this adapter there.
            JTree tree = (JTree) ev.getSource();
            TreePath path = tree.getPathForLocation(ev.getX(), ev.getY());
            // A click below or beside every row has no path and is ignored.
            if (path == null) {
                return;
            }
            // Only the left button selects; right-button popups are handled in mousePressed and
            // mouseReleased.
            if (ev.getButton() != MouseEvent.BUTTON1) {
                return;
            }
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();

            try {
                // Refreshes the right-hand panels before any dialog opens, so the dialog appears
                // over the updated view.
                lookupTreeSelectionChanged(node);

                try {
                    if (ev.getClickCount() >= 2) {
                        if (node.getUserObject() instanceof ServiceNodeObject) {
                            // isJoinAdministrable calls getAdmin on the service proxy, which can
                            // fail remotely; the RemoteException and a denied permission each
                            // produce an error dialog instead of the admin window.
                            if (isJoinAdministrable(((ServiceNodeObject) node.getUserObject()).getServiceItem())) {
                                (new ServiceAdminDialog((ServiceNodeObject) node.getUserObject(), MainFrame.this, false)).setVisible(true);
                            }
                        }
                    }
                } catch (RemoteException ex) {
                    // The message also goes to stderr, which main may redirect into the log panel.
                    System.err.println(ex.getMessage());
                    JOptionPane.showMessageDialog(MainFrame.this, "Error opening admin dialog: " + ex.getMessage(),
                            ex.getClass().getName(), JOptionPane.ERROR_MESSAGE);
                } catch (AccessControlException ex) {
                    JOptionPane.showMessageDialog(MainFrame.this, "Error opening admin dialog: " + ex.getMessage(),
                            ex.getClass().getName(), JOptionPane.ERROR_MESSAGE);
                }
                // Keeps the clicked node on screen after the panels are swapped; reached whether
                // or not the admin dialog opened.
                tree.scrollPathToVisible(path);
            } catch (Exception e) {
            }
        }

        @Override
        public void mousePressed(MouseEvent ev) {
            try {
                if (ev.isPopupTrigger()) {
                    // The target is looked up twice, once to test and once to pass; both calls see
                    // the same event coordinates.
                    if (getTargetServiceObject(ev) != null) {
                        popup.setServiceObject(getTargetServiceObject(ev));
                        popup.show(ev.getComponent(), ev.getX(), ev.getY());
                    }
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void mouseReleased(MouseEvent ev) {
            try {
                if (ev.isPopupTrigger()) {
                    if (getTargetServiceObject(ev) != null) {
                        popup.setServiceObject(getTargetServiceObject(ev));
                        popup.show(ev.getComponent(), ev.getX(), ev.getY());
                    }
                }
            } catch (Exception e) {
            }
        }

        /**
         * Returns the service object under the pointer, or null for group and root nodes so that
         * no popup is shown for them.
         */
        private ServiceNodeObject getTargetServiceObject(MouseEvent ev) {
            JTree tree = (JTree) ev.getSource();
            TreePath path = tree.getPathForLocation(ev.getX(), ev.getY());
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
            if (node.getUserObject() instanceof ServiceNodeObject) {
                return (ServiceNodeObject) node.getUserObject();
            } else {
                return null;
            }
        }
    }

    /**
     * Mouse handling for the service icon lists made by createServiceIconList. A single left click
     * passes the selected item to the login action when it is an AuthenticationService and clears
     * it otherwise; a double click opens the item's MainUI.
     */
    class ServiceIconMouseAdapter extends ServiceMouseAdapter {

        ServiceIconMouseAdapter() {

        }

        @Override
        public void mouseClicked(MouseEvent ev) {
            if (ev.getButton() != MouseEvent.BUTTON1) {
                return;
            }
            JList list = (JList) ev.getSource();
            // Reads the list's current selection, which the JList updates on press, before the
            // click arrives.
            ServiceIconListItem selected = (ServiceIconListItem) list.getSelectedValue();
            if (selected != null) {
                if (ev.getClickCount() == 2) {
                    // Takes the first toolkit in attribute order. With no MainUI descriptor
                    // toolkit stays null, and initUI then matches nothing and shows its not-found
                    // message.
                    String[] toolkits = getUIToolkits(selected.getServiceItem(), "net.jini.lookup.ui.MainUI");
                    String toolkit = null;
                    if (toolkits.length > 0) {
                        toolkit = toolkits[0];
                    }
                    initUI(selected.getServiceItem(), "net.jini.lookup.ui.MainUI", toolkit);
                } else if (ev.getClickCount() == 1) {
                    ServiceItem item = selected.getServiceItem();
                    // The login action is told which authentication service to use; choosing any
                    // other service resets it to null.
                    if (item.service instanceof AuthenticationService) {
                        setAuthenticationService(item);
                    } else {
                        setAuthenticationService(null);
                    }
                }
            }
        }

        /**
         * Uses the list's selected value rather than the cell under the pointer, so the popup acts
         * on the current selection.
         */
        protected ServiceNodeObject getTargetServiceObject(MouseEvent ev) {
            JList source = (JList) ev.getSource();
            return (ServiceNodeObject) source.getSelectedValue();
        }
    }

    /**
     * Mouse handling for the service tree: a left double click on a ServiceTreeModel.ServiceObject
     * opens its main UI through serviceFire; single clicks are left to the tree's selection
     * listener.
     */
    class ServiceTreeMouseAdapter extends ServiceMouseAdapter {

        ServiceTreeMouseAdapter() {

        }

        @Override
        public void mouseClicked(MouseEvent ev) {
            JTree tree = (JTree) ev.getSource();
            TreePath path = tree.getPathForLocation(ev.getX(), ev.getY());
            // Clicks outside any row are ignored.
            if (path == null) {
                return;
            }
            if (ev.getButton() != MouseEvent.BUTTON1) {
                return;
            }
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
            Object obj = node.getUserObject();
            if (obj instanceof ServiceTreeModel.ServiceObject) {
                if (ev.getClickCount() == 2) {
                    ServiceTreeModel.ServiceObject so = (ServiceTreeModel.ServiceObject) obj;
                    serviceFire(so.getServiceItem());
                }
            }

        }

        /**
         * Resolves the node under the pointer for the popup; returns null both between rows and on
         * nodes that do not hold a ServiceNodeObject, which suppresses the popup.
         */
        protected ServiceNodeObject getTargetServiceObject(MouseEvent ev) {
            JTree tree = (JTree) ev.getSource();
            TreePath path = tree.getPathForLocation(ev.getX(), ev.getY());
            if (path == null) {
                return null;
            }
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
            if (node.getUserObject() instanceof ServiceNodeObject) {
                return (ServiceNodeObject) node.getUserObject();
            } else {
                return null;
            }

        }
    }

    /**
     * Popup handling shared by the service tree and icon list adapters; each subclass decides
     * which service object a mouse event refers to. Each adapter owns one ServiceListPopup and
     * reuses it.
     */
    abstract class ServiceMouseAdapter extends MouseAdapter {

        ServiceListPopup popup;

        public ServiceMouseAdapter() {
            super();
            popup = new ServiceListPopup();
        }

        @Override
        public void mousePressed(MouseEvent ev) {
            // Checked on both press and release for the same cross-platform reason as in
            // LookupMouseAdapter.
            if (ev.isPopupTrigger()) {
                if (getTargetServiceObject(ev) != null) {
                    popup.setServiceObject(getTargetServiceObject(ev));
                    popup.show(ev.getComponent(), ev.getX(), ev.getY());
                }
            }
        }

        @Override
        public void mouseReleased(MouseEvent ev) {
            if (ev.isPopupTrigger()) {
                if (getTargetServiceObject(ev) != null) {
                    popup.setServiceObject(getTargetServiceObject(ev));
                    popup.show(ev.getComponent(), ev.getX(), ev.getY());
                }
            }
        }
        /**
         * Returns null when the event does not point at a service, in which case no popup is
         * shown.
         */
        protected abstract ServiceNodeObject getTargetServiceObject(MouseEvent ev);
    }

    /**
     * Context menu for one service. setServiceObject must be called before show so the menu
     * reflects that service; every item routes its action command to ServiceMenuActionPerformed
     * together with the stored object.
     */
    public class ServiceListPopup extends JPopupMenu implements ActionListener, PopupMenuListener {

        protected JMenuItem infoItem;
        /**
         * Holds the three role submenus whose items are rebuilt per service.
         */
        protected JMenu submenu = new JMenu("Service UI");
        protected JMenu mainUI;
        protected JMenu aboutUI;
        protected JMenu adminUI;
        protected JMenuItem adminItem;
        protected JMenuItem discardItem;
        protected JMenuItem unicastItem;
        /**
         * Cached from object in setServiceObject, so both refer to the same service.
         */
        protected ServiceItem item;
        protected ServiceNodeObject object;

        /**
         * Item order: Show Info, the Service UI submenu, Admin Service, Discard Service and
         * Initiate Unicast; each fixed item carries the command string ServiceMenuActionPerformed
         * compares against.
         */
        public ServiceListPopup() {
            super();
            infoItem = new JMenuItem("Show Info");
            infoItem.addActionListener(this);
            infoItem.setActionCommand("showInfo");
            add(infoItem);

            mainUI = new JMenu("Main Service UI");
            aboutUI = new JMenu("About Service UI");
            adminUI = new JMenu("Admin Service UI");
            submenu.add(mainUI);
            submenu.add(aboutUI);
            submenu.add(adminUI);
            add(submenu);

            adminItem = new JMenuItem("Admin Service");
            adminItem.addActionListener(this);
            adminItem.setActionCommand("adminService");
            add(adminItem);

            discardItem = new JMenuItem("Discard Service");
            discardItem.addActionListener(this);
            discardItem.setActionCommand("discardService");
            add(discardItem);

            unicastItem = new JMenuItem("Initiate Unicast");
            unicastItem.addActionListener(this);
            unicastItem.setActionCommand("unicastService");
            add(unicastItem);

            // The popup listens to itself, though the three listener methods below do nothing.
            addPopupMenuListener(this);
            setOpaque(true);
            setLightWeightPopupEnabled(true);
        }

        /**
         * Rebuilds the menu for the given service: each role submenu gets one item per toolkit
         * when the service has a UIDescriptor for that role, otherwise it is emptied and disabled.
         * Admin Service is enabled only for JoinAdmin services and Initiate Unicast only for
         * registrars. Discard Service is not touched and stays enabled.
         */
        public void setServiceObject(ServiceNodeObject object) {
            this.object = object;
            this.item = object.getServiceItem();

            try {
                infoItem.setEnabled(true);

                if (hasUI(this.item, "net.jini.lookup.ui.MainUI")) {
                    mainUI.setEnabled(true);
                    // Old items from the previously shown service are removed before the new
                    // toolkit items are added.
                    mainUI.removeAll();
                    String[] toolkits = getUIToolkits(this.item, "net.jini.lookup.ui.MainUI");
                    JMenuItem[] items = new JMenuItem[toolkits.length];
                    for (int i = 0; i < items.length; i++) {
                        items[i] = new JMenuItem(toolkits[i]);
                        items[i].addActionListener(this);
                        // Encodes role and toolkit in one command; ServiceMenuActionPerformed
                        // splits at the first #, so toolkit javax.swing gives
                        // showMainUI#javax.swing and then javax.swing back, even if the toolkit
                        // itself contains #.
                        items[i].setActionCommand("showMainUI#" + toolkits[i]);
                        mainUI.add(items[i]);
                    }
                } else {
                    mainUI.setEnabled(false);
                    mainUI.removeAll();
                }

                if (hasUI(this.item, "net.jini.lookup.ui.AboutUI")) {
                    aboutUI.setEnabled(true);
                    aboutUI.removeAll();
                    String[] toolkits = getUIToolkits(this.item, "net.jini.lookup.ui.AboutUI");
                    JMenuItem[] items = new JMenuItem[toolkits.length];
                    for (int i = 0; i < items.length; i++) {
                        items[i] = new JMenuItem(toolkits[i]);
                        items[i].addActionListener(this);
                        items[i].setActionCommand("showAboutUI#" + toolkits[i]);
                        aboutUI.add(items[i]);
                    }
                } else {
                    aboutUI.setEnabled(false);
                    aboutUI.removeAll();
                }

                if (hasUI(this.item, "net.jini.lookup.ui.AdminUI")) {
                    adminUI.setEnabled(true);
                    adminUI.removeAll();
                    String[] toolkits = getUIToolkits(this.item, "net.jini.lookup.ui.AdminUI");
                    JMenuItem[] items = new JMenuItem[toolkits.length];
                    for (int i = 0; i < items.length; i++) {
                        items[i] = new JMenuItem(toolkits[i]);
                        items[i].addActionListener(this);
                        items[i].setActionCommand("showAdminUI#" + toolkits[i]);
                        adminUI.add(items[i]);
                    }
                } else {
                    adminUI.setEnabled(false);
                    adminUI.removeAll();
                }
                // Disabled first so it stays off when the JoinAdmin check throws.
                adminItem.setEnabled(false);
                try {
                    if (isJoinAdministrable(this.item)) {
                        adminItem.setEnabled(true);
                    }
                } catch (AccessControlException e) {
                }

                // Unicast needs a registrar proxy, whose getLocator supplies the address later.
                if (this.item.service instanceof ServiceRegistrar) {
                    unicastItem.setEnabled(true);
                } else {
                    unicastItem.setEnabled(false);
                }

            } catch (RemoteException e) {
                // isJoinAdministrable is the only call in the try that throws RemoteException, so
                // reaching here means the admin lookup failed; the role submenus keep their new
                // items but are disabled with the rest.
                mainUI.setEnabled(false);
                aboutUI.setEnabled(false);
                adminUI.setEnabled(false);
                adminItem.setEnabled(false);
                unicastItem.setEnabled(false);
            }

        }

        /**
         * All items share this listener; the action command alone tells ServiceMenuActionPerformed
         * what to do.
         */
        public void actionPerformed(ActionEvent ev) {
            MainFrame.this.ServiceMenuActionPerformed(ev, object);
        }

        public void popupMenuWillBecomeVisible(PopupMenuEvent ev) {
        }

        public void popupMenuWillBecomeInvisible(PopupMenuEvent ev) {
        }

        public void popupMenuCanceled(PopupMenuEvent ev) {
        }
    }


    /**
     * Service menu item event handler class.
     */
    public class ServiceMenuHandler implements MenuListener, ActionListener {

        /**
         * Set each time the Service menu opens and used by the next menu command; it keeps the
         * last service even when the menu is later shown with nothing selected, although the items
         * are then disabled.
         */
        ServiceNodeObject object = null;

        /**
         * Items of the Service menu and its toolkit submenus all land here.
         */
        public void actionPerformed(ActionEvent ev) {
            MainFrame.this.ServiceMenuActionPerformed(ev, object);
        }

        /**
         * Event handler method for the ServiceMenu
         *
         * @param evt the event
         */
        public void menuSelected(MenuEvent evt) {
            // Takes the selected node of the visible tab; on the Views tab neither check matches,
            // node stays null and every item is disabled below.
            DefaultMutableTreeNode node = null;
            if (TreeTabbedPane.getSelectedComponent() == lookupTreePanel) {
                node = (DefaultMutableTreeNode) lookupTreePanel.lookupTree.getLastSelectedPathComponent();
            }
            if (TreeTabbedPane.getSelectedComponent() == serviceTreePanel) {
                node = (DefaultMutableTreeNode) serviceTreePanel.serviceTree.getLastSelectedPathComponent();
            }
            if (node != null) {
                if (node.getUserObject() instanceof ServiceNodeObject) {
                    object = (ServiceNodeObject) node.getUserObject();
                    ServiceItem item = object.getServiceItem();
                    try {
                        // Same rebuild as ServiceListPopup.setServiceObject, applied to the menu
                        // bar's Service menu; toolkit items get this handler as their listener.
                        ServiceMenuItem1.setEnabled(true);
                        if (hasUI(item, "net.jini.lookup.ui.MainUI")) {
                            ServiceMenu2a.setEnabled(true);
                            ServiceMenu2a.removeAll();
                            String[] toolkits = getUIToolkits(item, "net.jini.lookup.ui.MainUI");
                            JMenuItem[] items = new JMenuItem[toolkits.length];
                            for (int i = 0; i < items.length; i++) {
                                items[i] = new JMenuItem(toolkits[i]);
                                items[i].addActionListener(this);
                                items[i].setActionCommand("showMainUI#" + toolkits[i]);
                                ServiceMenu2a.add(items[i]);
                            }
                        } else {
                            ServiceMenu2a.setEnabled(false);
                            ServiceMenu2a.removeAll();
                        }
                        if (hasUI(item, "net.jini.lookup.ui.AboutUI")) {
                            ServiceMenu2b.setEnabled(true);
                            ServiceMenu2b.removeAll();
                            String[] toolkits = getUIToolkits(item, "net.jini.lookup.ui.AboutUI");
                            JMenuItem[] items = new JMenuItem[toolkits.length];
                            for (int i = 0; i < items.length; i++) {
                                items[i] = new JMenuItem(toolkits[i]);
                                items[i].addActionListener(this);
                                items[i].setActionCommand("showAboutUI#" + toolkits[i]);
                                ServiceMenu2b.add(items[i]);
                            }
                        } else {
                            ServiceMenu2b.setEnabled(false);
                            ServiceMenu2b.removeAll();
                        }
                        if (hasUI(item, "net.jini.lookup.ui.AdminUI")) {
                            ServiceMenu2c.setEnabled(true);
                            ServiceMenu2c.removeAll();
                            String[] toolkits = getUIToolkits(item, "net.jini.lookup.ui.AdminUI");
                            JMenuItem[] items = new JMenuItem[toolkits.length];
                            for (int i = 0; i < items.length; i++) {
                                items[i] = new JMenuItem(toolkits[i]);
                                items[i].addActionListener(this);
                                items[i].setActionCommand("showAdminUI#" + toolkits[i]);
                                ServiceMenu2c.add(items[i]);
                            }
                        } else {
                            ServiceMenu2c.setEnabled(false);
                            ServiceMenu2c.removeAll();
                        }
                        // Cleared first so a failed or denied JoinAdmin check leaves it disabled.
                        ServiceMenuItem3.setEnabled(false);
                        try {
                            if (isJoinAdministrable(item)) {
                                ServiceMenuItem3.setEnabled(true);
                            }
                        } catch (AccessControlException e) {
                        }

                        if (item.service instanceof ServiceRegistrar) {
                            ServiceMenuItem4.setEnabled(true);
                        } else {
                            ServiceMenuItem4.setEnabled(false);
                        }
                        // Returning here skips the disable-all block below, which only runs when
                        // no usable service is selected or the admin lookup failed.
                        return;
                    } catch (RemoteException e) {
                        // A failed admin lookup is only printed; the code then falls through and
                        // disables every item.
                        System.err.println(e.getMessage());
                    }

                }
            }
            // Reached with no selection, a non-service node, or after a RemoteException.
            ServiceMenuItem1.setEnabled(false);
            ServiceMenu2a.setEnabled(false);
            ServiceMenu2b.setEnabled(false);
            ServiceMenu2c.setEnabled(false);
            ServiceMenuItem3.setEnabled(false);
            ServiceMenuItem4.setEnabled(false);
        } // menuSelected()

        /**
         * Stub method for the MenuListener interface
         *
         * @param evt the event
         */
        public void menuDeselected(MenuEvent evt) {
        }

        /**
         * Stub method for the MenuListener interface
         *
         * @param evt the event
         */
        public void menuCanceled(MenuEvent evt) {
        }
    } // ServiceMenuHandler

    /**
     * Reacts to tab switches by replaying the current selection of the newly shown tree, so the
     * right-hand panels match the visible tab.
     */
    class TreeTabbedPaneChangeListener implements ChangeListener {

        private int currentTab = 0;

        public TreeTabbedPaneChangeListener() {
            // jbInit creates this listener before any tab is added, when the index is -1; adding
            // the Services tab selects index 0, fires stateChanged, and runs the Services branch
            // with a null node, which returns at once.
            currentTab = TreeTabbedPane.getSelectedIndex();
        }

        public void stateChanged(ChangeEvent e) {
            if (e.getSource() != TreeTabbedPane) {
                return;
            }
            // Change events for the same index are ignored, so only real switches trigger a
            // refresh.
            if (TreeTabbedPane.getSelectedIndex() != currentTab) {
                currentTab = TreeTabbedPane.getSelectedIndex();
                if (TreeTabbedPane.getSelectedComponent() == lookupTreePanel) {
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) lookupTreePanel.lookupTree.getLastSelectedPathComponent();
                    lookupTreeSelectionChanged(node);
                } else if (TreeTabbedPane.getSelectedComponent() == serviceTreePanel) {
                    // The registrar view reuses lookupTableScrollPane and may have replaced its
                    // content, so the service group list is rebuilt on the next selection even if
                    // its group is unchanged.
                    needsRefresh = true;
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) serviceTreePanel.serviceTree.getLastSelectedPathComponent();
                    serviceTreeSelectionChanged(node);
                } else if (TreeTabbedPane.getSelectedComponent() == viewTreePanel) {
                    // The view tree panel is told it is now active.
                    viewTreePanel.setActivated();
                }

            }
        }
    }

    /**
     * BrowserContext handed to plugins: it exposes the cached services, the selected service, the
     * view contents, consoles, the log panel and exporting of remote event listeners.
     */
    public class BrowserContextImpl implements BrowserContext {

        Console getConsole(Plugin p) {
            // Returns the console registered for the plugin, or whatever the manager holds when
            // none exists.
            return pluginManager.getConsole(p);
        }

        /**
         * Returns all available services that are known to the Jini browser at
         * the time this method is called.
         *
         * @see BrowserContext#getAvailableServices()
         */
        public ServiceItem[] getAvailableServices() {
            // A null filter with Integer.MAX_VALUE returns every item currently in the lookup
            // cache built in the constructor from the match-all template.
            return serviceCache.lookup(null, Integer.MAX_VALUE);
        }

        /**
         * Returns the service selected by the user.
         *
         * @see BrowserContext#getSelectedService()
         */
        public ServiceItem getSelectedService() {
            // The selection comes from the service tree only, whatever tab is showing.
            return serviceTreePanel.getSelectedServiceItem();
        }

        public void addDiscoveryListener(ServiceDiscoveryListener listener) {
            // Listeners are attached to the trust checker, which was built on the same lookup
            // cache.
            trustChecker.addListener(listener);
        }

        public void removeDiscoveryListener(ServiceDiscoveryListener listener) {
            trustChecker.removeListener(listener);
        }

        /**
         * Fills the array from the end, giving the same order as getAllViewData.
         */
        public String[] getViewNames() {
            ViewData[] vdarr = viewTreePanel.getAllViewData();
            String[] result = new String[vdarr.length];
            for (int i = vdarr.length; --i >= 0;) {
                result[i] = vdarr[i].getDescription();
            }
            return result;
        }

        /**
         * Returns the services that the view of the given name lists now; none for an unknown
         * view.
         */
        public ServiceItem[] getServicesByView(String viewName) {
            // The first view whose description equals the name wins; with two views named A only
            // the first one's services are returned.
            ViewData[] views = viewTreePanel.getAllViewData();
            for (int i = 0; i < views.length; i++) {
                if (views[i].getDescription().equals(viewName)) {
                    ArrayList nodes = viewTreePanel.viewTreeModel.getServiceNodeList(views[i]);
                    ServiceItem[] items = new ServiceItem[nodes.size()];
                    for (int j = 0; j < items.length; j++) {
                        items[j] = ((ServiceNodeObject) nodes.get(j)).getServiceItem();
                    }
                    return items;
                }
            }
            return new ServiceItem[0];
        }

        /**
         * Returns the existing console for the plugin when there is one; otherwise creates one,
         * registers it with the plugin manager and sets it to stop the plugin when closed. The
         * manager's console must be a ConsoleImpl for the cast.
         */
        public Console createConsole(Plugin plugin) {
            ConsoleImpl c = (ConsoleImpl) pluginManager.getConsole(plugin);
            if (c != null) {
                return c;
            }
            c = new ConsoleImpl(plugin);
            pluginManager.setConsole(plugin, c);
            c.setPluginStopOnClose(pluginManager, plugin);
            return c;
        }

        /**
         * Returns the internal log tabbed pane.
         *
         * @see BrowserContext#getLoggerPanel()
         */
        public LoggerPanel getLoggerPanel() {
            // The same static log pane that main creates and the frame logs to.
            return logTabbedPane;
        }

        public void pluginStopped(Plugin plugin) {
        }

        public void pluginError(Plugin plugin) {
        }

        public RemoteEventListener exportRemoteEventListener(RemoteEventListener listener) throws ExportException {
            // Registers the listener with the AgregateEventListener instance for the browser
            // configuration and returns what register gives back, which plugins pass to remote
            // services.
            return AgregateEventListener.getInstance(getConfiguration()).register(listener);
        }

        public void unexportRemoteEventListener(RemoteEventListener listener) {
            try {
                // Uses the same instance as exportRemoteEventListener so the registration can be
                // found again.
                AgregateEventListener.getInstance(getConfiguration()).unregister(listener);
            } catch (ExportException e) {
                // fail silently
            }
        }
    }

    /**
     * Returns the base configuration directory of the browser, in particular
     * the directory where the history and setting files of the browser are kept
     */
    static String getConfigDir() {
        // Returns the user.home system property unchanged; the history and settings files are
        // built from it.
        String username = System.getProperty("user.home");

        return username;
    }

    /**
     * Built in the constructor from the configuration and the lookup cache, and shared with the
     * service and view panels, the service monitor and plugin discovery listeners.
     */
    private TrustChecker trustChecker;
    /**
     * Small toolbar button whose text, icon and tooltip come from loginAction once jbInit sets the
     * action.
     */
    JButton jLoginButton = new JButton();
    /**
     * Created by main before the frame; jbInit attaches it to jLoginButton and
     * setAuthenticationService forwards to it.
     */
    private static LoginAction loginAction;

    /**
     * Builds the frame in a fixed order: history and settings first so jbInit can fill the locator
     * combo, then the lookup cache before the TrustChecker that wraps it, the GAP module before
     * jbInit passes it to ViewTreePanel, and the GUI before plugins get a context whose methods
     * read its panels.
     */
    public MainFrame() {
        instance = this;

        // Fails fast when created outside main's setup, since later work runs as this Subject.
        if (mainSubject == null) {
            throw new SecurityException("Main thread's Subject is null");
        }

        loadConfiguration();

        // create a lookup cache (used anytime we need a list of all services)
        try {
            // The match-all allServices template is a field initializer, which runs before this
            // body despite being declared further down. If creation fails the cache stays null and
            // only a warning is logged.
            serviceCache = serviceDiscoveryManager.createLookupCache(allServices, null, null);
            logger.log(Level.FINEST, "LookupCache created: {0}", serviceCache);
        } catch (RemoteException ex) {
            logger.log(Level.WARNING, "LookupCache creation failed", ex);
        }

        try {
            // On a configuration error the exception goes to the log pane and gapAccessModule
            // stays null when handed to ViewTreePanel.
            gapAccessModule = new GapAccessModule(browserConfiguration);
        } catch (ConfigurationException ex) {
            logTabbedPane.logException(ex);
        }

        trustChecker = new TrustChecker(browserConfiguration, serviceCache);

        try {
            // Any exception here is printed and the constructor carries on with a partly built
            // window.
            jbInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        browserContext = new BrowserContextImpl();
        pluginManager.setBrowserContext(browserContext);
        pluginManager.setPluginMenu(PluginMenu);
        // Plugins start only after the Plugins menu exists and the context is set, so they can add
        // menu entries and query the browser.
        pluginManager.initAllPlugins();

        // Added after jbInit, so the tab selection made at the end of jbInit reaches no listener;
        // later tree selections do.
        serviceSelectionListeners.add(new MainServiceSelectionListerner());

        // Load settings and update configuration
        reloadConfiguration();
    }


    /*
     * Load history and set file names if they do not exist.
     */
    private void loadConfiguration() {
        // All files live in the user.home directory, with fallbacks in the working directory for
        // the history file.
        String homedir = getConfigDir();
        String sep = System.getProperty("file.separator");

        //Load history
        try {
            // The history must be read before the writer below opens the same file, because
            // opening it for output empties it.
            fin =
                    new BufferedReader(
                    new java.io.FileReader(homedir + sep + ".browserhistory"));
            // Each line becomes one locator entry, blank lines included.
            String line = fin.readLine();

            while (line != null) {
                LocatorList.add(line);
                line = fin.readLine();
            }

            fin.close();
        } catch (Exception ex) {
            try {
                // When the home history cannot be read, a history file in the working directory is
                // opened instead; if that fails too, fin is null and only a config message is
                // logged.
                fin = new BufferedReader(
                        new java.io.FileReader(".browserhistory"));
            } catch (Exception exx) {
                fin = null;
                logger.config("Could not open file: " + exx.getMessage());
            }
        } //end of catch

        //Open the history file for writing
        try {
            // FileOutputStream without the append flag truncates the file; jbInit then writes
            // every loaded and default locator back through locatorComboModel, so the file ends up
            // holding the combo contents. Autoflush true pushes each println to disk.
            fos = new PrintWriter(
                    new java.io.FileOutputStream(homedir + sep + ".browserhistory"), true);
        } catch (Exception ex) {
            try {
                fos = new PrintWriter(
                        new java.io.FileOutputStream(".browserhistory"), true);
            } catch (Exception exx) {
                fos = null;
                logger.config("Could not open file: " + exx.getMessage());
            }
        } //end of catch

        // The settings file sits next to the history file in the home directory.
        String configFileName = homedir + sep + ".browserconfig";

        ConfigFile = new File(configFileName);
        // An empty file is created on first run so loading succeeds and OptionsDialog has a file
        // to write.
        if (!ConfigFile.exists()) {
            try {
                ConfigFile.createNewFile();
            } catch (IOException ex) {
                logger.config("Cannot create settings file: " + configFileName);
            }
        }
        // Checked again because creation may have failed; then the defaults in reloadConfiguration
        // apply.
        if (ConfigFile.exists()) {
            logger.config("Using settings file: " + configFileName);
            try {
                FileInputStream in = new FileInputStream(ConfigFile);
                ConfigProperties.load(in);
                logger.config("Settings loaded.");
                in.close();
            } catch (IOException ex) {
                logger.config("Error loading settings file, using defaults.");
            }
        }
    }

    /*
     * Add locator to history.
     */
    void addToLocatorList(String url) {
        // Skips locators already known; locatorComboModel.addElement also records new ones in the
        // history file.
        if (!LocatorList.contains(url)) {
            LocatorList.add(url);
            locatorComboModel.addElement(url);
        }
    }

    /*
     * Reload settings.
     */
    protected static void reloadConfiguration() {
        // Applies proxy settings from ConfigProperties to the JVM's http.* system properties;
        // missing keys default to no proxy and empty values.
        String useProxy = ConfigProperties.getProperty("useProxy", "false");
        String proxyHost = ConfigProperties.getProperty("proxyHost", "");
        String proxyPort = ConfigProperties.getProperty("proxyPort", "");
        String nonProxyHosts = ConfigProperties.getProperty("nonProxyHosts", "");

        // Boolean parsing accepts true in any letter case only: useProxy TRUE sets all three
        // properties, while yes or an absent key removes them.
        if ((new Boolean(useProxy)).booleanValue()) {
            System.setProperty("http.proxyHost", proxyHost);
            System.setProperty("http.proxyPort", proxyPort);
            System.setProperty("http.nonProxyHosts", nonProxyHosts);
        } else {
            System.getProperties().remove("http.proxyHost");
            System.getProperties().remove("http.proxyPort");
            System.getProperties().remove("http.nonProxyHosts");
        }
    }

    /*
     * Builds the GUI.
     */
    private void jbInit() {
        // Builds menus, toolbar, split panes and tree panels and wires their listeners. It reads
        // serviceDiscoveryManager, trustChecker, gapAccessModule, loginAction, logTabbedPane and
        // the loaded LocatorList, so the constructor's earlier steps and main must have run.
        MenuBar = new javax.swing.JMenuBar();
        FileMenu = new javax.swing.JMenu();
        ViewMenu = new javax.swing.JMenu();
        ToolsMenu = new javax.swing.JMenu();
        FavoritesMenu = new javax.swing.JMenu();
        ServiceMenu = new javax.swing.JMenu();
        ServiceSubMenu = new javax.swing.JMenu("Show Service UI");
        HelpMenu = new javax.swing.JMenu();
        FileMenuItem1 = new javax.swing.JMenuItem();
        ServiceMenuItem1 = new javax.swing.JMenuItem();
        ServiceMenu2a = new javax.swing.JMenu();
        ServiceMenu2b = new javax.swing.JMenu();
        ServiceMenu2c = new javax.swing.JMenu();
        ServiceMenuItem3 = new javax.swing.JMenuItem();
        ServiceMenuItem4 = new javax.swing.JMenuItem();
        ToolsMenuItem1 = new javax.swing.JMenuItem();
        ToolsMenuItem2 = new javax.swing.JMenuItem();
        PluginMenu = new javax.swing.JMenu();
        HelpMenuItem1 = new javax.swing.JMenuItem();
        ToolbarPanel = new javax.swing.JToolBar();
        ToolButton1a = new javax.swing.JButton(BrowserIcons.StopMulticastBtnIcon);
        ToolButton1b = new javax.swing.JButton(BrowserIcons.StartMulticastBtnIcon);
        ToolButton2 = new javax.swing.JButton(BrowserIcons.ClearLocatorsBtnIcon);
        MainSplitPane = new javax.swing.JSplitPane();
        TreeSplitPane = new javax.swing.JSplitPane();
        TreeTabbedPane = new javax.swing.JTabbedPane();
        EmptyRightPanel = new javax.swing.JPanel();
        DemoLabel = new javax.swing.JLabel(createImageIcon("jgridlogo_bright.png", ""));
        EmptyAttrPanel = new javax.swing.JPanel();
        EmptyAttrLabel = new javax.swing.JLabel();
        LocatorPanel = new javax.swing.JPanel();
        LocatorLabel = new javax.swing.JLabel();
        LocatorLabel2 = new javax.swing.JLabel();
        LocatorGoButton = new javax.swing.JButton();
        LocatorRemoveButton = new javax.swing.JButton("Remove");
        // The group combo is created before the locator combo, and its model is the non-persisting
        // one.
        LocatorComboBox2 = new javax.swing.JComboBox<String>(locatorCombo2Model);
        GroupsAddButton = new javax.swing.JButton();
        GroupsRemoveButton = new javax.swing.JButton();
        ContentPanePanel = new javax.swing.JPanel();
        LogSplitPane = new javax.swing.JSplitPane();
        // The service tree panel reuses the lookup tree model created here, so the registrar tree
        // panel must come first.
        lookupTreePanel = new LookupTreePanel(serviceDiscoveryManager);
        serviceTreePanel = new ServiceTreePanel(trustChecker, lookupTreePanel.getLookupTreeModel());

        viewTreePanel = new ViewTreePanel(this, trustChecker, gapAccessModule);
        lookupTreePanel.lookupTree.addMouseListener(new LookupMouseAdapter());
        serviceTreePanel.serviceTree.addMouseListener(new ServiceTreeMouseAdapter());
        // The frame listens to all three tree models so removed service nodes drop their cached
        // attribute panels.
        serviceTreePanel.serviceTreeModel.addTreeModelListener(this);
        lookupTreePanel.lookupTreeModel.addTreeModelListener(this);
        viewTreePanel.viewTreeModel.addTreeModelListener(this);

        // Tree selection, the tab change listener and the mouse adapters all converge on
        // lookupTreeSelectionChanged and serviceTreeSelectionChanged.
        lookupTreePanel.lookupTree.addTreeSelectionListener(
                new javax.swing.event.TreeSelectionListener() {

                    public void valueChanged(javax.swing.event.TreeSelectionEvent evt) {
                        DefaultMutableTreeNode node = (DefaultMutableTreeNode) lookupTreePanel.lookupTree.getLastSelectedPathComponent();
                        lookupTreeSelectionChanged(node);
                    }
                });

        serviceTreePanel.serviceTree.addTreeSelectionListener(
                new javax.swing.event.TreeSelectionListener() {

                    public void valueChanged(javax.swing.event.TreeSelectionEvent evt) {
                        DefaultMutableTreeNode node = (DefaultMutableTreeNode) serviceTreePanel.serviceTree.getLastSelectedPathComponent();
                        serviceTreeSelectionChanged(node);
                    }
                });

        LocatorGoButton.addActionListener(
                new java.awt.event.ActionListener() {

                    public void actionPerformed(java.awt.event.ActionEvent e) {
                        LocatorGoButtonActionPerformed(e);
                    }
                });

        LocatorRemoveButton.addActionListener(
                new java.awt.event.ActionListener() {

                    public void actionPerformed(java.awt.event.ActionEvent e) {
                        LocatorRemoveButtonActionPerformed(e);
                    }
                });

        GroupsAddButton.addActionListener(
                new java.awt.event.ActionListener() {

                    public void actionPerformed(java.awt.event.ActionEvent e) {
                        GroupsAddButtonActionPerformed(e);
                    }
                });

        GroupsRemoveButton.addActionListener(
                new java.awt.event.ActionListener() {

                    public void actionPerformed(java.awt.event.ActionEvent e) {
                        GroupsRemoveButtonActionPerformed(e);
                    }
                });

        LocatorComboBox = new javax.swing.JComboBox<String>(locatorComboModel);
        locatorComboModel.addElement("jini://localhost:4160");
        if (LocatorList != null) {
            for (int i = 0; i < LocatorList.size(); i++) {
                locatorComboModel.addElement(LocatorList.get(i));
            }
        }
        // Built with a null group name; the per-group tables made in lookupTreeSelectionChanged
        // pass the group's name instead.
        lookupTable = new javax.swing.JTable(new LookupTableModel(lookupTreePanel.lookupTreeModel, null));
        lookupTable.setBackground(Color.white);
        lookupTableScrollPane = new javax.swing.JScrollPane(lookupTable);
        lookupTableScrollPane.setBackground(Color.white);
        serviceTable = new javax.swing.JTable(new ServiceTableModel(serviceTreePanel.serviceTreeModel, null));
        serviceTable.setBackground(Color.white);
        serviceTableScrollPane = new javax.swing.JScrollPane(serviceTable);
        // Stored in serviceIconListByGroup under the null key, so later calls with a null group
        // return this same list.
        serviceIconList = createServiceIconList(null);

        getContentPane().setLayout(new java.awt.BorderLayout());
        ContentPanePanel.setLayout(borderLayout1);
        setTitle("JGrid Service Browser");


        // Closing the window goes through fileExit, which ends the JVM.
        addWindowListener(
                new java.awt.event.WindowAdapter() {

                    public void windowClosing(java.awt.event.WindowEvent evt) {
                        exitForm(evt);
                    }
                });

        ToolButton1a.addActionListener(
                new ActionListener() {

                    public void actionPerformed(java.awt.event.ActionEvent e) {
                        ToolButton1aActionPerformed(e);
                    }
                });

        ToolButton1b.addActionListener(
                new ActionListener() {

                    public void actionPerformed(java.awt.event.ActionEvent e) {
                        ToolButton1bActionPerformed(e);
                    }
                });

        ToolButton2.addActionListener(
                new ActionListener() {

                    public void actionPerformed(java.awt.event.ActionEvent e) {
                        ToolButton2ActionPerformed(e);
                    }
                });

        ToolButton1a.setFocusPainted(false);
        ToolButton1a.setToolTipText("Discover ALL groups");

        ToolButton1b.setFocusPainted(false);
        ToolButton1b.setToolTipText("Discover NO groups");

        // The first button's default insets are turned into empty borders for both discovery
        // buttons so they take no raised border.
        Insets insets = ToolButton1a.getInsets();

        ToolButton1a.setBorder(new javax.swing.border.EmptyBorder(insets));
        ToolButton1a.setMaximumSize(new Dimension(32, 32));
        ToolButton1a.setMinimumSize(new Dimension(32, 32));
        ToolButton1a.setPreferredSize(new Dimension(32, 32));

        ToolButton1b.setBorder(new javax.swing.border.EmptyBorder(insets));
        ToolButton1b.setMaximumSize(new Dimension(32, 32));
        ToolButton1b.setMinimumSize(new Dimension(32, 32));
        ToolButton1b.setPreferredSize(new Dimension(32, 32));

        ToolButton2.setFocusPainted(false);
        ToolButton2.setMaximumSize(new Dimension(32, 32));
        ToolButton2.setMinimumSize(new Dimension(32, 32));
        ToolButton2.setPreferredSize(new Dimension(32, 32));
        ToolButton2.setToolTipText("Remove Lookup Locators");

        // Sets the toolbar to the manager's current mode: getGroups returns null for ALL_GROUPS,
        // so the all-groups button is disabled, while an empty NO_GROUPS array disables the
        // no-groups button instead. main starts with ALL_GROUPS.
        String[] groups = ((LookupDiscoveryManager) serviceDiscoveryManager.getDiscoveryManager()).getGroups();
        if (groups != null && Arrays.equals(groups, DiscoveryGroupManagement.NO_GROUPS)) {
            ToolButton1b.setEnabled(false);
            AllGroup = false;
        } else {
            ToolButton1a.setEnabled(false);
        }

        ContentPanePanel.setMinimumSize(new Dimension(120, 80));
        // logTabbedPane is static and set by main before the frame exists.
        logTabbedPane.setPreferredSize(new Dimension(120, 80));
        TreeSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        // Extra height is split evenly between tree and attributes, while the log split gives 80
        // percent of any extra height to the top part.
        TreeSplitPane.setResizeWeight(0.5D);
        LogSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        LogSplitPane.setResizeWeight(0.8D);
        EmptyAttrPanel.setMinimumSize(new Dimension(83, 100));

        // GAP discovery toggle
        ToolButton3GAP.setMaximumSize(new Dimension(32, 32));
        ToolButton3GAP.setMinimumSize(new Dimension(32, 32));
        ToolButton3GAP.setPreferredSize(new Dimension(32, 32));
        // setAction takes the text, icon and tooltip from the action, so the text is cleared
        // afterwards to keep an icon-only button.
        ToolButton3GAP.setAction(new ToggleGapDiscoveryAction());
        ToolButton3GAP.setText("");

        jLoginButton.setMaximumSize(new Dimension(32, 32));
        jLoginButton.setMinimumSize(new Dimension(32, 32));
        jLoginButton.setPreferredSize(new Dimension(32, 32));
        jLoginButton.setText("L");
        // Called after setText, so the button's properties come from loginAction rather than the
        // letter set above.
        jLoginButton.setAction(loginAction);

        LocatorGoButton.setMaximumSize(new Dimension(75, 21));
        LocatorGoButton.setMargin(new java.awt.Insets(2, 14, 2, 14));
        LocatorRemoveButton.setMaximumSize(new Dimension(90, 21));
        LocatorRemoveButton.setPreferredSize(new Dimension(80, 20));
        GroupsAddButton.setMaximumSize(new Dimension(75, 21));
        GroupsRemoveButton.setMaximumSize(new Dimension(90, 21));
        GroupsRemoveButton.setPreferredSize(new Dimension(80, 20));
        MainSplitPane.setResizeWeight(0.2D);

        ToolbarPanel.add(ToolButton1a);
        ToolbarPanel.add(ToolButton1b);
        ToolbarPanel.add(ToolButton2);

        ToolbarPanel.add(ToolButton3GAP, null);
        ToolbarPanel.add(jLoginButton, null);

        getContentPane().add(ToolbarPanel, BorderLayout.NORTH);


        LogSplitPane.setContinuousLayout(true);
        LogSplitPane.setOneTouchExpandable(true);
        LogSplitPane.setPreferredSize(new java.awt.Dimension(800, 500));
        MainSplitPane.setContinuousLayout(true);
        MainSplitPane.setOneTouchExpandable(true);
        TreeSplitPane.setDividerSize(5);
        TreeTabbedPane.setTabPlacement(JTabbedPane.BOTTOM);
        TreeTabbedPane.setPreferredSize(new java.awt.Dimension(220, 300));

        // See TreeTabbedPaneChangeListener for why adding it before the tabs matters.
        TreeTabbedPane.addChangeListener(new TreeTabbedPaneChangeListener());
        // Tab indexes become 0 Services, 1 Views and 2 Registrars; setViewType relies on these
        // indexes.
        TreeTabbedPane.add("Services", serviceTreePanel);
        TreeTabbedPane.add("Views", viewTreePanel);
        TreeTabbedPane.add("Registrars", lookupTreePanel);

        // RIGHT
        MainSplitPane.add(EmptyRightPanel, "right");
        // The tree tabs sit at the top of the left-hand split and the attribute panel below them.
        TreeSplitPane.setLeftComponent(TreeTabbedPane);
        GridBagConstraints con=new GridBagConstraints();

        EmptyAttrPanel.setLayout(gridBagLayout1);
        EmptyAttrPanel.setBackground(Color.white);

        EmptyAttrLabel.setText("<HTML><CENTER><i><font color=#AAAAAA>"
                + "Select a service in the tree<br> to view its attributes" + "</font></i></CENTER></HTML>");
        TreeSplitPane.setRightComponent(EmptyAttrPanel);
        MainSplitPane.setLeftComponent(TreeSplitPane);
        GridBagConstraints con2=new GridBagConstraints();
        EmptyRightPanel.setLayout(new GridBagLayout());
        EmptyRightPanel.setBackground(Color.white);

        MainSplitPane.setRightComponent(EmptyRightPanel);

        GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.weighty = 1.0;

        // Nesting: LogSplitPane holds MainSplitPane above the log pane; MainSplitPane holds
        // TreeSplitPane on the left and the list or UI on the right.
        LogSplitPane.add(logTabbedPane, "bottom");
        TreeSplitPane.add(EmptyAttrPanel, "right");
        EmptyAttrPanel.add(EmptyAttrLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        TreeSplitPane.add(TreeTabbedPane, "left");
        MainSplitPane.add(TreeSplitPane, "left");
        LogSplitPane.add(MainSplitPane, "top");
        LocatorPanel.setLayout(new GridBagLayout());
        LocatorPanel.setMinimumSize(new Dimension(10, 25));
        LocatorPanel.setPreferredSize(new Dimension(10, 30));
        LocatorPanel.setBorder(new EtchedBorder());


        LocatorLabel.setText("Locator: ");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints1.insets = new java.awt.Insets(0, 4, 0, 4);
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;


        // Grid row of the locator bar: columns 0 to 7 hold the locator label, locator combo, Go,
        // Remove, group label, group combo, Add and Remove. Only the combos have weight, 1.0 and
        // 0.5, so extra width is split two to one between them.
        LocatorPanel.add(LocatorLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 8, 0, 0), 0, 0));

        LocatorComboBox.setBackground(Color.white);
        // Editable so any URL can be typed; LocatorGoButtonActionPerformed reads the typed or
        // chosen value.
        LocatorComboBox.setEditable(true);
        LocatorComboBox.setMaximumRowCount(-1);
        LocatorComboBox.setMinimumSize(new Dimension(31, 20));
        LocatorComboBox.setPreferredSize(new Dimension(31, 20));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.0;


        LocatorPanel.add(LocatorComboBox, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        LocatorGoButton.setText("Go");

        LocatorGoButton.setBorder(new SoftBevelBorder(0));
        LocatorGoButton.setFocusPainted(false);

        LocatorGoButton.setMinimumSize(new Dimension(50, 20));

        LocatorGoButton.setPreferredSize(new Dimension(58, 20));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.insets = new java.awt.Insets(0, 3, 0, 3);
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;


        LocatorPanel.add(LocatorGoButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        LocatorRemoveButton.setBorder(new SoftBevelBorder(0));
        LocatorRemoveButton.setFocusPainted(false);
        LocatorRemoveButton.setMinimumSize(new Dimension(80, 20));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.insets = new java.awt.Insets(0, 3, 0, 3);
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;


        LocatorPanel.add(LocatorRemoveButton, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints1.insets = new java.awt.Insets(0, 4, 0, 4);

        LocatorLabel2.setText("Group: ");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints1.insets = new java.awt.Insets(0, 4, 0, 4);
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;


        LocatorPanel.add(LocatorLabel2, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 8, 0, 0), 0, 0));

        LocatorComboBox2.setBackground(Color.white);
        // Editable so a new group name can be typed before pressing Add or Remove.
        LocatorComboBox2.setEditable(true);
        LocatorComboBox2.setMaximumRowCount(10);
        LocatorComboBox2.setMinimumSize(new Dimension(31, 20));
        LocatorComboBox2.setPreferredSize(new Dimension(31, 20));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.0;


        LocatorPanel.add(LocatorComboBox2, new GridBagConstraints(5, 0, 1, 1, 0.5, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        GroupsAddButton.setText("Add");

        GroupsAddButton.setBorder(new SoftBevelBorder(0));
        GroupsAddButton.setFocusPainted(false);

        GroupsAddButton.setMinimumSize(new Dimension(50, 20));

        GroupsAddButton.setPreferredSize(new Dimension(58, 20));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.insets = new java.awt.Insets(0, 3, 0, 3);
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;


        LocatorPanel.add(GroupsAddButton, new GridBagConstraints(6, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        GroupsRemoveButton.setText("Remove");

        GroupsRemoveButton.setBorder(new SoftBevelBorder(0));
        GroupsRemoveButton.setFocusPainted(false);
        GroupsRemoveButton.setMinimumSize(new Dimension(80, 20));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.insets = new java.awt.Insets(0, 3, 0, 3);
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;


        LocatorPanel.add(GroupsRemoveButton, new GridBagConstraints(7, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        ContentPanePanel.add(LogSplitPane, java.awt.BorderLayout.CENTER);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.0;
        // The locator bar sits above the split panes, below the toolbar added to the content
        // pane's north.
        ContentPanePanel.add(LocatorPanel, java.awt.BorderLayout.NORTH);

        getContentPane().add(ContentPanePanel, java.awt.BorderLayout.CENTER);

        FileMenu.setText("File");
        MenuBar.add(FileMenu);
        FavoritesMenu.setText("Favorites");
        ServiceMenu.setText("Service");
        MenuBar.add(ServiceMenu);
        ViewMenu.setText("View");
        MenuBar.add(ViewMenu);
        ToolsMenu.setText("Tools");
        MenuBar.add(ToolsMenu);

        PluginMenu.setText("Plugins");
        MenuBar.add(PluginMenu);

        HelpMenu.setText("Help");
        MenuBar.add(HelpMenu);

        // Icon list and table view are mutually exclusive radio items; icon list starts selected
        // to match viewType.
        viewMenuItemViewServicesAs = new JMenu("Service list");
        ButtonGroup group = new ButtonGroup();
        viewMenuItemTableList = new JRadioButtonMenuItem(new ViewMenuItemTableListAction());
        viewMenuItemIconList = new JRadioButtonMenuItem(new ViewMenuItemIconListAction());
        viewMenuItemIconList.setSelected(true);
        group.add(viewMenuItemIconList);
        group.add(viewMenuItemTableList);
        viewMenuItemViewServicesAs.add(viewMenuItemIconList);
        viewMenuItemViewServicesAs.add(viewMenuItemTableList);
        ViewMenu.add(viewMenuItemViewServicesAs);

        // Look-and-feel choices; Metal starts selected, and each action updates the frame and the
        // view edit dialog.
        viewMenuItemSetLookAndFeel = new JMenu("Look & Feel");
        ButtonGroup group2 = new ButtonGroup();
        viewLFKunststoff = new JRadioButtonMenuItem(
                new LookAndFeelAction("Kunststoff",
                "com.incors.plaf.kunststoff.KunststoffLookAndFeel", this));
        viewLFWindows = new JRadioButtonMenuItem(
                new LookAndFeelAction("Windows",
                "com.sun.java.swing.plaf.windows.WindowsLookAndFeel", this));
        viewLFMetal = new JRadioButtonMenuItem(
                new LookAndFeelAction("Metal",
                "javax.swing.plaf.metal.MetalLookAndFeel", this));
        viewLFUgly = new JRadioButtonMenuItem(
                new LookAndFeelAction("Motif",
                "com.sun.java.swing.plaf.motif.MotifLookAndFeel", this));

        group2.add(viewLFMetal);
        group2.add(viewLFWindows);
        group2.add(viewLFUgly);
        group2.add(viewLFKunststoff);

        viewLFMetal.setSelected(true);
        viewMenuItemSetLookAndFeel.add(viewLFMetal);
        viewMenuItemSetLookAndFeel.add(viewLFWindows);
        viewMenuItemSetLookAndFeel.add(viewLFUgly);
        viewMenuItemSetLookAndFeel.add(viewLFKunststoff);
        ViewMenu.add(viewMenuItemSetLookAndFeel);

        //FileMenu Top
        FileMenuItem1.setText("Exit");
        FileMenuItem1.addActionListener(
                new java.awt.event.ActionListener() {

                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        fileExit();
                    }
                });

        FileMenu.add(FileMenuItem1);

        // One handler serves as the Service menu's MenuListener, which rebuilds items on open, and
        // as the ActionListener of the fixed items.
        ServiceMenuHandler serviceMenuHandler = new ServiceMenuHandler();
        ServiceMenu.addMenuListener(serviceMenuHandler);

        //Service Menu changes
        ServiceMenuItem1.setText("Show Info");
        ServiceMenuItem1.addActionListener(serviceMenuHandler);
        ServiceMenuItem1.setActionCommand("showInfo");

        ServiceMenu2a.setText("Main Service UI");
        ServiceSubMenu.add(ServiceMenu2a);

        ServiceMenu2b.setText("About Service UI");
        ServiceSubMenu.add(ServiceMenu2b);

        ServiceMenu2c.setText("Admin Service UI");
        ServiceSubMenu.add(ServiceMenu2c);

        ServiceMenuItem3.setText("Admin Service");
        ServiceMenuItem3.addActionListener(serviceMenuHandler);
        ServiceMenuItem3.setActionCommand("adminService");

        ServiceMenuItem4.setText("Initiate Unicast");
        ServiceMenuItem4.addActionListener(serviceMenuHandler);
        ServiceMenuItem4.setActionCommand("unicastService");

        ServiceMenu.add(ServiceMenuItem1);
        ServiceMenu.add(ServiceSubMenu);
        ServiceMenu.add(ServiceMenuItem3);
        ServiceMenu.add(ServiceMenuItem4);

        ToolsMenuItem2.setText("Service Monitor");
        ToolsMenuItem2.addActionListener(
                new java.awt.event.ActionListener() {

                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        // The monitor dialog is created on first use and reused afterwards.
                        if (serviceMonitor == null) {
                            serviceMonitor = new ServiceMonitorDialog(MainFrame.this, trustChecker);
                        }
                        serviceMonitor.setVisible(true);
                    }
                });
        ToolsMenu.add(ToolsMenuItem2);
        ToolsMenuItem1.setText("Options");
        // The options dialog edits the shared settings object and file.
        ToolsMenuItem1.addActionListener(
                new java.awt.event.ActionListener() {

                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        (new OptionsDialog(MainFrame.this, false, ConfigProperties, ConfigFile)).setVisible(true);
                    }
                });
        ToolsMenu.add(ToolsMenuItem1);

        HelpMenuItem1.setText("About");
        HelpMenuItem1.addActionListener(
                new java.awt.event.ActionListener() {

                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        (new AboutDialog(MainFrame.this, false)).setVisible(true);
                    }
                });

        HelpMenu.add(HelpMenuItem1);

        setJMenuBar(MenuBar);
        // The icon is loaded as a classpath resource from the images folder.
        setIconImage(java.awt.Toolkit.getDefaultToolkit().createImage(getClass().getResource("/images/jbrowser.gif")));

        pack();

        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        // The window takes 80 percent of each screen dimension and is centered; on a 1920x1080
        // screen that is 1536x864 at (192, 108), with the main divider at 384.
        this.setSize((int) (screenSize.width * 0.8), (int) (screenSize.height * 0.8));

        this.setLocation((screenSize.width - this.getWidth()) / 2, (screenSize.height - this.getHeight()) / 2);

        MainSplitPane.setDividerLocation((int) (this.getWidth() * 0.25));

        // Shows the Services tab first; both calls target index 0.
        TreeTabbedPane.setSelectedComponent(serviceTreePanel);
        TreeTabbedPane.setSelectedIndex(0);

        // The two group buttons are registered with the shared tooltip manager.
        ToolTipManager.sharedInstance().registerComponent(ToolButton1a);
        ToolTipManager.sharedInstance().registerComponent(ToolButton1b);
    }

    /**
     * loginAction is static and set by main, so this needs main to have run.
     */
    void setAuthenticationService(ServiceItem item) {
        loginAction.setAuthenticationService(item);
    }

    public int getViewType() {
        return viewType;
    }

    /**
     * Does nothing when the type is unchanged. On the Services tab it rebuilds the right pane for
     * currentSelectedGroup, reusing the cached icon list or making a new table; on the Views tab
     * it hands the type to the view panel; the Registrars tab has no service list to change.
     */
    void setViewType(int type) {
        if (viewType != type) {
            viewType = type;
            if (TreeTabbedPane.getSelectedIndex() == 0) {
                if (viewType == ICON_VIEW) {
                    lookupTableScrollPane.setViewportView(createServiceIconList(currentSelectedGroup));
                } else {
                    ServiceTableModel stm = new ServiceTableModel(serviceTreePanel.serviceTreeModel, currentSelectedGroup);
                    lookupTableScrollPane.setViewportView(new JTable(stm));
                }
                MainSplitPane.setRightComponent(lookupTableScrollPane);
            } else if (TreeTabbedPane.getSelectedIndex() == 1) {
                viewTreePanel.setViewType(viewType);
            } else if (TreeTabbedPane.getSelectedIndex() == 2) {
                // no view list in the currently selected pane
            }
        }
    }

    private javax.swing.JMenuItem HelpMenuItem1;
    private javax.swing.JMenuItem ToolsMenuItem1, ToolsMenuItem2;
    private javax.swing.JMenu viewMenuItemViewServicesAs;
    private javax.swing.JRadioButtonMenuItem viewMenuItemTableList;
    private javax.swing.JRadioButtonMenuItem viewMenuItemIconList;
    private javax.swing.JMenu viewMenuItemSetLookAndFeel;
    private javax.swing.JRadioButtonMenuItem viewLFWindows;
    private javax.swing.JRadioButtonMenuItem viewLFMetal;
    private javax.swing.JRadioButtonMenuItem viewLFUgly;
    private javax.swing.JRadioButtonMenuItem viewLFKunststoff;

    /**
     * Menu action that switches the service list to icons.
     */
    private class ViewMenuItemIconListAction extends AbstractAction {

        public ViewMenuItemIconListAction() {
            super("Icon list", null);
        }

        public void actionPerformed(ActionEvent e) {
            setViewType(ICON_VIEW);
        }
    }

    /**
     * Menu action that switches the service list to a table.
     */
    private class ViewMenuItemTableListAction extends AbstractAction {

        public ViewMenuItemTableListAction() {
            super("Table view", null);
        }

        public void actionPerformed(ActionEvent e) {
            setViewType(LIST_VIEW);
        }
    }

    /**
     * Switches the Swing look and feel by class name and refreshes the frame and the view edit
     * dialog; the four checked exceptions are ignored, leaving the current look and feel in place.
     */
    private class LookAndFeelAction extends AbstractAction {

        String classname;
        MainFrame frame;

        public LookAndFeelAction(String name, String classname, MainFrame owner) {
            super(name, null);
            this.classname = classname;
            this.frame = owner;
        }

        public void actionPerformed(ActionEvent e) {
            try {
                UIManager.setLookAndFeel(classname);
                SwingUtilities.updateComponentTreeUI(frame);
                // updateComponentTreeUI only walks the given component's children, so a separate
                // window such as the view edit dialog needs its own call.
                SwingUtilities.updateComponentTreeUI(viewTreePanel.viewEditDialog);
            } catch (UnsupportedLookAndFeelException exc) {
            } catch (ClassNotFoundException exc) {
            } catch (InstantiationException exc) {
            } catch (IllegalAccessException exc) {
            }

        }
    }

    /**
     * Reports the flag that the toggle threads set.
     */
    public boolean getGapDiscoveryEnabled() {
        return gapDiscoveryEnabled;
    }
    /**
     * Set by the toggle threads before the GAP module call returns, so it reports the requested
     * state during the switch.
     */
    private boolean gapDiscoveryEnabled = false;
    /**
     * While true, further toggle clicks are rejected with a log message.
     */
    private boolean gapDiscoveryPending = false;
    /**
     * Lock object held only while each toggle thread is created and started.
     */
    private Object GapToggle = new Object();

    /**
     * Toolbar action that starts or suspends periodic GAP lookups on a background thread so the
     * window keeps responding. The icon shows a pending state during the switch, and the tooltip
     * names the next action.
     */
    private class ToggleGapDiscoveryAction extends AbstractAction {

        public ToggleGapDiscoveryAction() {
            super("ToggleGapDiscovery", BrowserIcons.StopGapDiscoveryBtnIcon);
            putValue(SHORT_DESCRIPTION, "Start Gap Discovery");
            putValue(LONG_DESCRIPTION, "Toggles Gap Discovery");
        }

        public void actionPerformed(ActionEvent e) {
            if (gapDiscoveryPending) {
                logTabbedPane.logMessage("Gap discovery toggle already in progress...");
                return;
            }
            // The current flag chooses the direction: enabled means this click disables.
            if (gapDiscoveryEnabled) {
                synchronized (GapToggle) {
                    Thread t = new Thread() {

                        public void run() {
                            gapDiscoveryPending = true;
                            logTabbedPane.logMessage("Disabling GAP discovery...");
                            putValue(SMALL_ICON, BrowserIcons.PendingGapDiscoveryBtnIcon);
                            gapDiscoveryEnabled = false;
                            // Runs on the new thread, not the event thread; the final icon and
                            // tooltip are set only after it returns.
                            gapAccessModule.suspendPeriodicLookups();
                            putValue(SMALL_ICON, BrowserIcons.StopGapDiscoveryBtnIcon);
                            logTabbedPane.logMessage("GAP discovery disabled");
                            putValue(SHORT_DESCRIPTION, "Start Gap Discovery");
                            gapDiscoveryPending = false;
                        }
                    };
                    t.start();
                }
            } else {
                synchronized (GapToggle) {
                    Thread t = new Thread() {

                        public void run() {
                            gapDiscoveryPending = true;
                            logTabbedPane.logMessage("Enabling GAP discovery...");
                            putValue(SMALL_ICON, BrowserIcons.PendingGapDiscoveryBtnIcon);
                            gapDiscoveryEnabled = true;
                            // Same sequence as disabling, with the start icon and a Stop tooltip
                            // at the end.
                            gapAccessModule.startPeriodicLookups();
                            putValue(SMALL_ICON, BrowserIcons.StartGapDiscoveryBtnIcon);
                            logTabbedPane.logMessage("GAP discovery enabled");
                            putValue(SHORT_DESCRIPTION, "Stop Gap Discovery");
                            gapDiscoveryPending = false;
                        }
                    };
                    t.start();
                }
            }
        }
    }

    /**
     * Exit the Application
     *
     * @param evt the event
     */
    private void exitForm(java.awt.event.WindowEvent evt) {
        // Closing the window and the Exit item share one shutdown path.
        fileExit();
    }

    /**
     * Handler event for the Exit menu item.
     */
    private void fileExit() {
        // Stops discovery and saves the view data; an exception from either is ignored so the exit
        // still happens, but a failing terminate skips the save.
        try {
            serviceDiscoveryManager.terminate();
            viewTreePanel.saveData();
        } catch (Exception e) {
        }
        // Closing flushes and releases the history file before the JVM exits.
        if (fos != null) {
            fos.close();
        }
        System.exit(0);
    }

    /**
     * Returns an ImageIcon loaded from the images resource folder.
     *
     * @param filename the file name of the image
     * @param description the description of the image
     * @return the ImageIcon object loaded from the file name
     */
    protected ImageIcon createImageIcon(String filename, String description) {
        // Resources come from the images folder at the classpath root.
        String path = "/images/" + filename;
        return (new ImageIcon(getClass().getResource(path)));
    }

    protected void LocatorGoButtonActionPerformed(ActionEvent e) {
        String url = (String) LocatorComboBox.getSelectedItem();
        if (!(url.startsWith("jini://") || (url.indexOf("://") >= 0))) {
            url = "jini://" + url.trim();
        }
        // The normalised URL is written back into the editor so the user sees what is followed.
        LocatorComboBox.getEditor().setItem(url);
        if (url != null && !url.equals("")) {
            followLocator(url);
        }
    }

    protected void LocatorRemoveButtonActionPerformed(ActionEvent e) {
        String url = (String) LocatorComboBox.getSelectedItem();
        if (url != null && !url.equals("")) {
            removeLocator(url);
        }
    }

    /**
     * Adds the chosen group to the discovery groups; the name public is passed to the manager as
     * the empty string. After success both group toolbar buttons are enabled, since discovery is
     * now neither all nor none.
     */
    protected void GroupsAddButtonActionPerformed(ActionEvent e) {
        String groupname = (String) LocatorComboBox2.getSelectedItem();
        if (groupname != null && !groupname.equals("")) {
            LookupDiscoveryManager luMgr =
                    (LookupDiscoveryManager) serviceDiscoveryManager.getDiscoveryManager();

            // getGroups() returns null when all groups are discovered
            if (luMgr.getGroups() != null) {
                // Prints the current group list when discovery is not set to all groups.
                System.out.println(Arrays.asList(luMgr.getGroups()));
            }

            try {
                // The handler below treats UnsupportedOperationException as the all-groups case
                // and only prints a note.
                luMgr.addGroups(new String[]{(groupname.equals("public") ? "" : groupname)});
                locatorCombo2Model.addElement(groupname);
                // Clears the group combo's selection for the next entry.
                LocatorComboBox2.setSelectedIndex(-1);

                ToolButton1a.setEnabled(true);
                ToolButton1b.setEnabled(true);
                System.out.println("Group " + groupname
                        + " added to the set of discovery groups.");
            } catch (IOException ex) {
                System.err.println("Failed to add " + groupname
                        + " to the set of discovery groups.");
                System.err.println(ex.getMessage());
            } catch (UnsupportedOperationException ex) {
                System.out.println("Already all groups are discovered.");
            }
        }
    }

    /**
     * Removes the chosen group. When discovery covers all groups, it first replaces that with an
     * explicit set made from the groups of every discovered registrar; registrars A {x, y} and B
     * {y} give {x, y}, and removing x then leaves {y}.
     */
    protected void GroupsRemoveButtonActionPerformed(ActionEvent e) {
        String groupname = (String) LocatorComboBox2.getSelectedItem();
        if (groupname != null && !groupname.equals("")) {
            LookupDiscoveryManager luMgr =
                    (LookupDiscoveryManager) serviceDiscoveryManager.getDiscoveryManager();

            try {
                if (luMgr.getGroups() == null) {

                    ServiceRegistrar[] regs = luMgr.getRegistrars();
                    Set currentgroups = new HashSet();
                    for (int i = 0; i < regs.length; i++) {
                        // A registrar that cannot be reached contributes no groups, because the
                        // empty array stays in place.
                        String[] groups = new String[0];
                        try {
                            groups = regs[i].getGroups();
                        } catch (RemoteException e1) {
                        }
                        for (int j = 0; j < groups.length; j++) {
                            currentgroups.add(groups[j]);
                        }
                    }
                    // The HashSet removes duplicates, so a group shared by several registrars
                    // appears once.
                    String[] currentgroupnames = (String[]) currentgroups.toArray(new String[currentgroups.size()]);
                    try {
                        luMgr.setGroups(currentgroupnames);

                        for (int i = 0; i < currentgroupnames.length; i++) {
                            // Only the combo labels are renamed; the manager already received the
                            // original names.
                            currentgroupnames[i] = (currentgroupnames[i].equals("") ? "public" : currentgroupnames[i]);
                            locatorCombo2Model.addElement(currentgroupnames[i]);
                        }

                    } catch (IOException ex2) {
                        System.err.println("Exception occured during group operation: " + ex2.getMessage());
                        return;
                    }

                }

                // public is translated as in GroupsAdd; an UnsupportedOperationException is
                // reported as no groups being discovered.
                luMgr.removeGroups(new String[]{(groupname.equals("public") ? "" : groupname)});
                LocatorComboBox2.setSelectedIndex(-1);

                ToolButton1a.setEnabled(true);
                ToolButton1b.setEnabled(true);
                System.out.println("Group " + groupname
                        + " removed from the set of discovery groups.");
            } catch (UnsupportedOperationException ex) {
                System.out.println("Currently there are no groups discovered.");
            }
        }
    }

    static Class[] getInterfaces(Class c) {
        Set set = new HashSet();
        while (c != null) {
            Class[] ifs = c.getInterfaces();
            for (int i = ifs.length; --i >= 0;) {
                set.add(ifs[i]);
            }
            c = c.getSuperclass();
        }
        return (Class[]) set.toArray(new Class[set.size()]);
    }

    /**
     * Runs a Service menu or popup command for object, which must be non-null: showInfo,
     * showMainUI/showAboutUI/showAdminUI followed by # and a toolkit, adminService, discardService
     * or unicastService. Unknown commands do nothing.
     */
    protected void ServiceMenuActionPerformed(ActionEvent ev, ServiceNodeObject object) {
        String command = ev.getActionCommand();
        ServiceItem item = object.getServiceItem();

        if (command.equals("showInfo")) {
            // infs covers the whole class chain, while parentinfs below lists only the direct
            // superclass's own interfaces.
            Class[] infs = getInterfaces(item.service.getClass());
            Class parent = item.service.getClass().getSuperclass();
            Class[] parentinfs = null;

            StringBuffer msg = new StringBuffer();
            boolean hasInterestingParent = false;

            // The superclass section is shown only when the proxy extends something other than
            // Object.
            if (parent != null && !parent.getName().equals("java.lang.Object")) {
                parentinfs = parent.getInterfaces();
                hasInterestingParent = true;
            }

            msg.append("ServiceID: " + item.serviceID + "\n");
            msg.append("Proxy Instance: " + item.service.getClass().getName() + "\n");

            // Picks singular or plural wording; with zero interfaces the plural heading appears
            // with nothing under it.
            if (infs.length == 1) {
                msg.append("Implemented Interface:\n");
            } else {
                msg.append("Implemented Interfaces:\n");
            }

            for (int i = 0; i < infs.length; i++) {
                msg.append(" - " + infs[i].getName() + "\n");
            }

            if (hasInterestingParent) {

                msg.append("Superclass: " + parent.getName() + "\n");
                if (parentinfs.length == 1) {
                    msg.append("Superclass Interface:\n");
                } else {
                    msg.append("Superclass Interfaces:\n");
                }

                for (int j = 0; j < parentinfs.length; j++) {
                    msg.append(parentinfs[j].getName() + "\n");
                }
            }

            if (item.service instanceof ServiceRegistrar) {
                try {
                    // Registrar proxies also show their unicast locator; a remote failure prints
                    // n/a instead.
                    msg.append("Unicast address: " + ((ServiceRegistrar) item.service).getLocator().toString() + "\n");
                } catch (RemoteException ex) {
                    msg.append("Unicast address: n/a\n");
                }
            }

            JOptionPane.showMessageDialog(this, msg.toString(),
                    "ServiceItem Information", JOptionPane.INFORMATION_MESSAGE);
        } else if (command.startsWith("showMainUI")) {
            // Everything after the first # is the toolkit, exactly as encoded when the menu items
            // were built.
            String toolkit = command.split("#", 2)[1];
            initUI(item, "net.jini.lookup.ui.MainUI", toolkit);
        } else if (command.startsWith("showAboutUI")) {
            String toolkit = command.split("#", 2)[1];
            initUI(item, "net.jini.lookup.ui.AboutUI", toolkit);
        } else if (command.startsWith("showAdminUI")) {
            String toolkit = command.split("#", 2)[1];
            initUI(item, "net.jini.lookup.ui.AdminUI", toolkit);
        } else if (command.equals("adminService")) {
            (new ServiceAdminDialog(object, this, false)).setVisible(true);
        } else if (command.equals("discardService")) {
            // Discarding is left to the node object.
            object.discard();
        } else if (command.equals("unicastService")) {
            String msg = null;
            String uniAddress = "";

            try {
                // The cast holds because the unicast item is enabled only for registrar proxies.
                // The locator is written into the combo and followed like a typed URL.
                uniAddress = ((ServiceRegistrar) item.service).getLocator().toString();
                LocatorComboBox.getEditor().setItem(uniAddress);
                followLocator(uniAddress);

            } catch (RemoteException ex) {
                JOptionPane.showMessageDialog(this, "Remote Exception: " + ex.getMessage(),
                        "Unicast Discovery", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Switches discovery to ALL_GROUPS and leaves only the opposite button enabled; on an
     * IOException the exception is logged and the buttons stay unchanged.
     */
    protected void ToolButton1aActionPerformed(ActionEvent e) {
        LookupDiscoveryManager luMgr =
                (LookupDiscoveryManager) serviceDiscoveryManager.getDiscoveryManager();
        try {
            luMgr.setGroups(DiscoveryGroupManagement.ALL_GROUPS);
            AllGroup = true;

            ToolButton1a.setEnabled(false);
            ToolButton1b.setEnabled(true);

        } catch (IOException ex) {
            logTabbedPane.logException(ex);
        }
    }

    /**
     * Switches discovery to NO_GROUPS, the mirror of ToolButton1aActionPerformed.
     */
    protected void ToolButton1bActionPerformed(ActionEvent e) {
        LookupDiscoveryManager luMgr =
                (LookupDiscoveryManager) serviceDiscoveryManager.getDiscoveryManager();
        try {
            luMgr.setGroups(DiscoveryGroupManagement.NO_GROUPS);
            AllGroup = false;

            ToolButton1a.setEnabled(true);
            ToolButton1b.setEnabled(false);

        } catch (IOException ex) {
            logTabbedPane.logException(ex);
        }
    }

    protected void ToolButton2ActionPerformed(ActionEvent e) {
        LookupDiscoveryManager luMgr =
                (LookupDiscoveryManager) serviceDiscoveryManager.getDiscoveryManager();
        // Replaces the unicast locator set with an empty one; the locator combo and history are
        // left as they are.
        luMgr.setLocators(new LookupLocator[0]);
    }

    /**
     * Adds a unicast locator to the discovery manager and to the locator history.
     *
     * @param url the locator URL
     */
    protected void followLocator(String url) {
        // Parses the URL, starts a background unicast contact that only reports an unreachable
        // registrar to the log, and hands the locator to the discovery manager whether or not that
        // contact succeeds.
        LookupDiscoveryManager luMgr =
                (LookupDiscoveryManager) serviceDiscoveryManager.getDiscoveryManager();
        try {
            final LookupLocator luloc = new LookupLocator(url);

            Thread t = new Thread() {

                public void run() {
                    try {
                        // The returned registrar is not kept; this thread exists only so a failed
                        // contact is logged without blocking the event thread.
                        luloc.getRegistrar();
                    } catch (IOException ex) {
                        logTabbedPane.logMessage(LogTabbedPane.STDERR,
                                "Unable to locate LUS at " + luloc.getHost() + ":" + luloc.getPort());
                    } catch (ClassNotFoundException e) {
                    }
                }
            };

            t.start();

            // The discovery manager then performs its own unicast discovery for this locator.
            luMgr.addLocators(new LookupLocator[]{luloc});
        } catch (MalformedURLException ex) {
            JOptionPane.showMessageDialog(this,
                    ex.getMessage(),
                    "Lookup Locator Error",
                    JOptionPane.ERROR_MESSAGE);
        }

        // These two lines follow the catch, so they run whether or not the URL parsed; new entries
        // also reach the history file.
        locatorComboModel.addElement(url);
        locatorComboModel.setSelectedItem(url);
    }

    /**
     * Removes a specified locator and discards the registrar found at it.
     *
     * @param url the registrar to remove
     */
    protected void removeLocator(String url) {
        // Removes the locator from discovery, then discards the registrar that the lookup tree
        // model holds for the locator's host and port.
        LookupDiscoveryManager luMgr =
                (LookupDiscoveryManager) serviceDiscoveryManager.getDiscoveryManager();
        try {
            LookupLocator locator = new LookupLocator(url);
            luMgr.removeLocators(new LookupLocator[]{locator});
            luMgr.discard(lookupTreePanel.lookupTreeModel.getRegistrar(locator.getHost(), locator.getPort()));
        } catch (MalformedURLException ex) {
            JOptionPane.showMessageDialog(this,
                    ex.getMessage(),
                    "Lookup Locator Error",
                    JOptionPane.ERROR_MESSAGE);
        }

    }

    /**
     * Handles the serviceFired event from the mouse listener.
     *
     * @param item the service being opened
     */
    protected void serviceFire(ServiceItem item) {
        // Opens the main UI with the first toolkit listed; with none, initUI gets null and reports
        // that no matching descriptor was found.
        String[] toolkits = getUIToolkits(item, "net.jini.lookup.ui.MainUI");
        String toolkit = null;
        if (toolkits.length > 0) {
            toolkit = toolkits[0];
        }
        initUI(item, "net.jini.lookup.ui.MainUI", toolkit);
    }
    /**
     * Group whose services the right pane shows in the Services tab, null when the root list is
     * shown; serviceTreeSelectionChanged compares against it together with needsRefresh.
     */
    private String currentSelectedGroup = null;
    private JMenuBar MenuBar;
    private JMenu FileMenu;
    private JMenu ViewMenu;
    private JMenu FavoritesMenu;
    private JMenu ServiceMenu;
    private JMenu ServiceSubMenu;
    private JMenu ToolsMenu;
    private JMenu HelpMenu;
    private JMenuItem FileMenuItem1;
    private JMenuItem ServiceMenuItem1;
    private JMenu ServiceMenu2a;
    private JMenu ServiceMenu2b;
    private JMenu ServiceMenu2c;
    private JMenuItem ServiceMenuItem3;
    private JMenuItem ServiceMenuItem4;
    private JToolBar ToolbarPanel;
    private JButton ToolButton1a;
    private JButton ToolButton1b;
    private JButton ToolButton2;

    /**
     * Returns the icon list for a group, creating and caching it on first request; the null key
     * holds the list of all services. Reusing the same JList keeps its selection when the group is
     * shown again.
     */
    private JList createServiceIconList(String groupname) {
        JList result = (JList) serviceIconListByGroup.get(groupname);
        if (result == null) {
            result = new JList(new BrowserIconListModel(serviceTreePanel.serviceTreeModel, groupname));
            result.setCellRenderer(new ServiceIconListItemRenderer());
            result.setSelectionBackground(Color.lightGray);
            // HORIZONTAL_WRAP with a visible row count of -1 lets the list lay icons out in rows
            // as wide as the viewport allows.
            result.setLayoutOrientation(JList.HORIZONTAL_WRAP);
            result.setVisibleRowCount(-1);
            result.setMaximumSize(new Dimension(600, 600));
            result.addMouseListener(new ServiceIconMouseAdapter());
            result.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            serviceIconListByGroup.put(groupname, result);
        }
        return result;
    }

    /**
     * Main selection listener: shows the selected service's attribute panel, updates the login
     * action's service, and for registrars clears the right pane and fills the locator combo. A
     * null selection restores the empty attribute panel.
     */
    private class MainServiceSelectionListerner implements ServiceSelectionListener {

        ServiceNodeObject selected;

        public MainServiceSelectionListerner() {
        }

        public void serviceSelected(ServiceNodeObject so) {
            if (so != null) {
                ServiceItem item = so.getServiceItem();
                if (item != null) {
                    // The panel is created once per node object and refreshed on reuse;
                    // treeNodesRemoved clears entries for removed nodes.
                    AttributeTreePanel attrPanel = (AttributeTreePanel) AttributePanelsByServiceItems.get(so);
                    if (attrPanel == null) {
                        attrPanel = new AttributeTreePanel(item);
                        AttributePanelsByServiceItems.put(so, attrPanel);
                    } else {
                        attrPanel.refreshPanel();
                    }
                    TreeSplitPane.setRightComponent(attrPanel);
                    if (item.service instanceof AuthenticationService) {
                        setAuthenticationService(item);
                    } else {
                        setAuthenticationService(null);
                    }
                    // a registrar has been selected
                    if (so instanceof LookupTreeModel.RegistrarObject) {
                        if (MainSplitPane.getRightComponent() != EmptyRightPanel) {
                            MainSplitPane.setRightComponent(EmptyRightPanel);
                        }
                        LookupTreeModel.RegistrarObject ro = (LookupTreeModel.RegistrarObject) so;
                        if (ro.getFrom() == LookupDiscoveryManager.FROM_LOCATOR) {
                            String url = "jini://" + ro.getHost() + ":" + ro.getPort();
                            LocatorComboBox.getEditor().setItem(url);
                            // Setting the selection to the editor's item commits the typed value
                            // as the combo's selected item.
                            LocatorComboBox.setSelectedItem(LocatorComboBox.getEditor().getItem());
                        }
                    }
                }
                selected = so;
            } else {
                TreeSplitPane.setRightComponent(EmptyAttrPanel);
            }
        }
    }

    /*
     * Updates the right-hand panels after a selection in the registrar tree.
     */
    private void lookupTreeSelectionChanged(DefaultMutableTreeNode node) {
        if (node == null) {
            return;
        }
        // Divider positions are saved and restored at the end so swapping components does not move
        // the user's splitters.
        int mainloc = MainSplitPane.getDividerLocation();
        int treeloc = TreeSplitPane.getDividerLocation();
        if (node.getParent() == null) {
            // show the registrar table
            lookupTableScrollPane.setViewportView(lookupTable);
            MainSplitPane.setRightComponent(lookupTableScrollPane);
            TreeSplitPane.setRightComponent(EmptyAttrPanel);
        } else if (node.getLevel() == 1) {
            // show the registrar table for the given group
            String groupname = (String) node.getUserObject();
            // The group combo shows the value that lookupTreeModel.removeChildCount returns for
            // the node's text, then commits it as the selection.
            LocatorComboBox2.getEditor().setItem(lookupTreePanel.lookupTreeModel.removeChildCount(groupname));
            LocatorComboBox2.setSelectedItem(LocatorComboBox2.getEditor().getItem());
            lookupTableScrollPane.setViewportView(new JTable(new LookupTableModel(lookupTreePanel.lookupTreeModel, groupname)));
            MainSplitPane.setRightComponent(lookupTableScrollPane);
            // a service has not been selected, we set the selected null
            synchronized (serviceSelectionListeners) {
                Iterator iter = serviceSelectionListeners.iterator();
                while (iter.hasNext()) {
                    ServiceSelectionListener listener = (ServiceSelectionListener) iter.next();
                    listener.serviceSelected(null);
                }
            }
        } else if (node.getUserObject() instanceof ServiceNodeObject) {
            // a service has been selected
            ServiceNodeObject object = (ServiceNodeObject) node.getUserObject();
            synchronized (serviceSelectionListeners) {
                Iterator iter = serviceSelectionListeners.iterator();
                while (iter.hasNext()) {
                    ServiceSelectionListener listener = (ServiceSelectionListener) iter.next();
                    listener.serviceSelected(object);
                }
            }
        } else {
            if (MainSplitPane.getRightComponent() != EmptyRightPanel) {
                MainSplitPane.setRightComponent(EmptyRightPanel);
            }
            if (TreeSplitPane.getRightComponent() != EmptyAttrPanel) {
                TreeSplitPane.setRightComponent(EmptyAttrPanel);
            }
        }
        MainSplitPane.setDividerLocation(mainloc);
        TreeSplitPane.setDividerLocation(treeloc);
    }
    /**
     * Forces the next service group selection to rebuild the right pane; true at start and set
     * again whenever the Services tab is shown.
     */
    private boolean needsRefresh = true;

    /**
     * Drives the right pane from a service tree node: the root shows every service in
     * serviceTableScrollPane; a group or service node shows its group's list in
     * lookupTableScrollPane and broadcasts the service, or null for a group. Example: with group g
     * already shown and no refresh pending, picking another service in g only changes the
     * attribute panel.
     */
    void serviceTreeSelectionChanged(DefaultMutableTreeNode node) {
        if (node == null) {
            return;
        }
        int mainloc = MainSplitPane.getDividerLocation();
        int treeloc = TreeSplitPane.getDividerLocation();
        // Root selection shows the shared all-services list or table chosen by viewType.
        if (node.getParent() == null) {
            // show the service list
            if (viewType == ICON_VIEW) {
                serviceTableScrollPane.setViewportView(serviceIconList);
            } else {
                serviceTableScrollPane.setViewportView(serviceTable);
            }
            MainSplitPane.setRightComponent(serviceTableScrollPane);
            TreeSplitPane.setRightComponent(EmptyAttrPanel);
            currentSelectedGroup = null;
        } else if ((node.getUserObject() instanceof ServiceNodeObject) || (node.getLevel() == 1)) {
            // show the services of the group and the attributes of the selected service
            String groupname;
            if (node.getLevel() == 1) {
                groupname = (String) node.getUserObject();
            } else {
                // A service node's parent is expected to be a group node whose user object is the
                // group name String.
                groupname = (String) ((DefaultMutableTreeNode) node.getParent()).getUserObject();
            }
            // The list is rebuilt only on a group change or after a tab switch; icon lists come
            // from the per-group cache and tables are created anew.
            if (needsRefresh || !groupname.equals(currentSelectedGroup)) {
                if (viewType == ICON_VIEW) {
                    lookupTableScrollPane.setViewportView(createServiceIconList(groupname));
                } else {
                    ServiceTableModel stm = new ServiceTableModel(serviceTreePanel.serviceTreeModel, groupname);
                    lookupTableScrollPane.setViewportView(new JTable(stm));
                }
                MainSplitPane.setRightComponent(lookupTableScrollPane);
                needsRefresh = false;
            }
            ServiceNodeObject object;
            if (node.getUserObject() instanceof ServiceNodeObject) {
                object = (ServiceNodeObject) node.getUserObject();
            } else {
                // A null broadcast makes the attribute panel fall back to the empty one.
                object = null;
            }
            // a service has been selected
            synchronized (serviceSelectionListeners) {
                Iterator iter = serviceSelectionListeners.iterator();
                while (iter.hasNext()) {
                    ServiceSelectionListener listener = (ServiceSelectionListener) iter.next();
                    listener.serviceSelected(object);
                }
            }
            currentSelectedGroup = groupname;
        }
        MainSplitPane.setDividerLocation(mainloc);
        TreeSplitPane.setDividerLocation(treeloc);
    }

    /**
     * Picks the most preferred factory type listed in the UIFactoryTypes, from JFrameFactory down
     * to PanelFactory. Each type is searched only up to the best index so far; {FrameFactory,
     * JComponentFactory} moves the best from 7 to 4 and then to 3, giving JComponentFactory. A set
     * with no listed type yields PanelFactory.
     */
    private String preferredFactoryType(UIFactoryTypes factoryTypes) {
        String[] factoryPreference = new String[]{"net.jini.lookup.ui.factory.JFrameFactory",
            "net.jini.lookup.ui.factory.JDialogFactory",
            "net.jini.lookup.ui.factory.JWindowFactory",
            "net.jini.lookup.ui.factory.JComponentFactory",
            "net.jini.lookup.ui.factory.FrameFactory",
            "net.jini.lookup.ui.factory.DialogFactory",
            "net.jini.lookup.ui.factory.WindowFactory",
            "net.jini.lookup.ui.factory.PanelFactory"};
        Iterator typeIt = factoryTypes.iterator();
        String fType = null;
        int bestFactoryIndex = factoryPreference.length - 1;
        while (typeIt.hasNext()) {
            fType = (String) typeIt.next();
            for (int i = 0; i <= bestFactoryIndex; i++) {
                if (fType.equals(factoryPreference[i])) {
                    bestFactoryIndex = i;
                    break;
                }
            }
        }
        return factoryPreference[bestFactoryIndex];
    }

    /**
     * Opens a service UI: every UIDescriptor whose role and toolkit both match is handled in turn,
     * so two matches open two UIs. The factory is unmarshalled from descriptor.factory; frames,
     * dialogs and windows are centered and shown, while JComponent and Panel UIs replace the right
     * side of the main split. A factory that cannot be loaded ends the method with an error
     * dialog.
     */
    void initUI(ServiceItem item, String ROLE, String TOOLKIT) {
        UIDescriptor descriptor = null;
        boolean found = false;
        String factoryType = null;
        for (int i = 0; i < item.attributeSets.length; i++) {
            if (item.attributeSets[i] instanceof UIDescriptor) {
                descriptor = (UIDescriptor) item.attributeSets[i];
                JFrameFactory jframefactory = null;
                JComponentFactory jcomponentfactory = null;
                JDialogFactory jdialogfactory = null;
                JWindowFactory jwindowfactory = null;
                FrameFactory framefactory = null;
                DialogFactory dialogfactory = null;
                WindowFactory windowfactory = null;
                PanelFactory panelfactory = null;
                // A null TOOLKIT never matches, so such a call ends in the not-found messages at
                // the bottom.
                if (descriptor.role.equals(ROLE)
                        && descriptor.toolkit.equals(TOOLKIT)) {
                    found = true;
                    if (descriptor.attributes != null) {
                        // The first UIFactoryTypes among the attributes gives the factory type.
                        // A descriptor without attributes defaults to JFrameFactory.
                        Object[] attrs = descriptor.attributes.toArray();
                        UIFactoryTypes type = null;
                        for (int a = 0; a < attrs.length && type == null; a++) {
                            if (attrs[a] instanceof UIFactoryTypes) {
                                type = (UIFactoryTypes) attrs[a];
                            }
                        }
                        if (type == null) {
                            JOptionPane.showMessageDialog(this,
                                    "Factory type could not be extracted from UIDescriptor!",
                                    "Service UI", JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        factoryType = preferredFactoryType(type);
                    } else {
                        factoryType = "net.jini.lookup.ui.factory.JFrameFactory";
                    }

                    if (factoryType.equals("net.jini.lookup.ui.factory.JFrameFactory")) {
                        try {
                            // descriptor.factory.get() unmarshals the factory; load failures are
                            // logged and leave the variable null, which triggers the error dialog
                            // below.
                            jframefactory = (JFrameFactory) descriptor.factory.get();
                        } catch (IOException ex) {
                            logTabbedPane.logException(ex);
                        } catch (ClassNotFoundException ex) {
                            logTabbedPane.logException(ex);
                        }
                        if (jframefactory == null) {
                            JOptionPane.showMessageDialog(this,
                                    "JFrame factory could not be extracted from UIDescriptor!",
                                    "Service UI", JOptionPane.ERROR_MESSAGE);
                            return;
                        } else {
                            try {
                                // Any exception from creating or showing the UI is ignored.
                                JFrame frame = jframefactory.getJFrame(item);
                                Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
                                // Centering uses the size the factory gave the frame: on a 1920
                                // pixel wide screen a 400 pixel wide frame gets x = (1920 - 400) /
                                // 2 = 760.
                                frame.setLocation((screenSize.width - frame.getWidth()) / 2,
                                        (screenSize.height - frame.getHeight()) / 2);
                                frame.setVisible(true);
                            } catch (java.lang.Exception e) {
                            }
                        }

                    } else if (factoryType.equals("net.jini.lookup.ui.factory.JComponentFactory")) {
                        try {
                            jcomponentfactory = (JComponentFactory) descriptor.factory.get();
                        } catch (IOException ex) {
                            logTabbedPane.logException(ex);
                        } catch (ClassNotFoundException ex) {
                            logTabbedPane.logException(ex);
                        }
                        if (jcomponentfactory == null) {
                            JOptionPane.showMessageDialog(this,
                                    "JComponent factory could not be extracted from UIDescriptor!",
                                    "Service UI", JOptionPane.ERROR_MESSAGE);
                            return;
                        } else {
                            try {
                                JComponent component = jcomponentfactory.getJComponent(item);
                                // Embedded UIs replace whatever the right side of the main split
                                // showed; the next tree selection puts a list back.
                                MainSplitPane.setRightComponent(component);
                            } catch (java.lang.Exception e) {
                            }
                        }
                    } else if (factoryType.equals("net.jini.lookup.ui.factory.JDialogFactory")) {
                        try {
                            jdialogfactory = (JDialogFactory) descriptor.factory.get();
                        } catch (IOException ex) {
                            logTabbedPane.logException(ex);
                        } catch (ClassNotFoundException ex) {
                            logTabbedPane.logException(ex);
                        }
                        if (jdialogfactory == null) {
                            JOptionPane.showMessageDialog(this,
                                    "JDialog factory could not be extracted from UIDescriptor!",
                                    "Service UI", JOptionPane.ERROR_MESSAGE);
                            return;
                        } else {
                            try {
                                // Dialog, window and AWT dialog factories receive this frame as
                                // owner.
                                JDialog dialog = jdialogfactory.getJDialog(item, this);
                                Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
                                dialog.setLocation((screenSize.width - dialog.getWidth()) / 2,
                                        (screenSize.height - dialog.getHeight()) / 2);
                                dialog.setVisible(true);
                            } catch (java.lang.Exception e) {
                            }
                        }
                    } else if (factoryType.equals("net.jini.lookup.ui.factory.JWindowFactory")) {
                        try {
                            jwindowfactory = (JWindowFactory) descriptor.factory.get();
                        } catch (IOException ex) {
                            logTabbedPane.logException(ex);
                        } catch (ClassNotFoundException ex) {
                            logTabbedPane.logException(ex);
                        }
                        if (jwindowfactory == null) {
                            JOptionPane.showMessageDialog(this,
                                    "JWindow factory could not be extracted from UIDescriptor!",
                                    "Service UI", JOptionPane.ERROR_MESSAGE);
                            return;
                        } else {
                            try {
                                JWindow window = jwindowfactory.getJWindow(item, this);
                                Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
                                window.setLocation((screenSize.width - window.getWidth()) / 2,
                                        (screenSize.height - window.getHeight()) / 2);
                                window.setVisible(true);
                            } catch (java.lang.Exception e) {
                            }
                        }
                    } else if (factoryType.equals("net.jini.lookup.ui.factory.FrameFactory")) {
                        try {
                            framefactory = (FrameFactory) descriptor.factory.get();
                        } catch (IOException ex) {
                            logTabbedPane.logException(ex);
                        } catch (ClassNotFoundException ex) {
                            logTabbedPane.logException(ex);
                        }
                        if (framefactory == null) {
                            JOptionPane.showMessageDialog(this,
                                    "Frame factory could not be extracted from UIDescriptor!",
                                    "Service UI", JOptionPane.ERROR_MESSAGE);
                            return;
                        } else {
                            try {
                                Frame frame = framefactory.getFrame(item);
                                Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
                                frame.setLocation((screenSize.width - frame.getWidth()) / 2,
                                        (screenSize.height - frame.getHeight()) / 2);
                                frame.setVisible(true);
                            } catch (java.lang.Exception e) {
                            }
                        }
                    } else if (factoryType.equals("net.jini.lookup.ui.factory.DialogFactory")) {
                        try {
                            dialogfactory = (DialogFactory) descriptor.factory.get();
                        } catch (IOException ex) {
                            logTabbedPane.logException(ex);
                        } catch (ClassNotFoundException ex) {
                            logTabbedPane.logException(ex);
                        }
                        if (dialogfactory == null) {
                            JOptionPane.showMessageDialog(this,
                                    "Dialog factory could not be extracted from UIDescriptor!",
                                    "Service UI", JOptionPane.ERROR_MESSAGE);
                            return;
                        } else {
                            try {
                                Dialog dialog = dialogfactory.getDialog(item, this);
                                Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
                                dialog.setLocation((screenSize.width - dialog.getWidth()) / 2,
                                        (screenSize.height - dialog.getHeight()) / 2);
                                dialog.setVisible(true);
                            } catch (java.lang.Exception e) {
                            }
                        }
                    } else if (factoryType.equals("net.jini.lookup.ui.factory.WindowFactory")) {
                        try {
                            windowfactory = (WindowFactory) descriptor.factory.get();
                        } catch (IOException ex) {
                            logTabbedPane.logException(ex);
                        } catch (ClassNotFoundException ex) {
                            logTabbedPane.logException(ex);
                        }
                        if (windowfactory == null) {
                            JOptionPane.showMessageDialog(this,
                                    "Window factory could not be extracted from UIDescriptor!",
                                    "Service UI", JOptionPane.ERROR_MESSAGE);
                            return;
                        } else {
                            try {
                                Window window = windowfactory.getWindow(item, this);
                                Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
                                window.setLocation((screenSize.width - window.getWidth()) / 2,
                                        (screenSize.height - window.getHeight()) / 2);
                                window.setVisible(true);
                            } catch (java.lang.Exception e) {
                            }
                        }
                    } else if (factoryType.equals("net.jini.lookup.ui.factory.PanelFactory")) {
                        try {
                            panelfactory = (PanelFactory) descriptor.factory.get();
                        } catch (IOException ex) {
                            logTabbedPane.logException(ex);
                        } catch (ClassNotFoundException ex) {
                            logTabbedPane.logException(ex);
                        }
                        if (panelfactory == null) {
                            JOptionPane.showMessageDialog(this,
                                    "Panel factory could not be extracted from UIDescriptor!",
                                    "Service UI", JOptionPane.ERROR_MESSAGE);
                            return;
                        } else {
                            try {
                                Panel panel = panelfactory.getPanel(item);
                                MainSplitPane.setRightComponent(panel);
                            } catch (java.lang.Exception e) {
                            }
                        }
                    } else {
                        JOptionPane.showMessageDialog(this,
                                "Unknown UI factoty type: " + factoryType,
                                "Service UI", JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                }
            }
        }
        // Distinguishes a service with no UIDescriptor at all from one whose descriptors match
        // neither the role nor the toolkit; the second message names only the role.
        if (descriptor == null) {
            JOptionPane.showMessageDialog(this, "No UI descriptor was found!",
                    "Service UI", JOptionPane.INFORMATION_MESSAGE);
        } else if (!found) {
            JOptionPane.showMessageDialog(this, "No UI descriptor was found with \""
                    + ROLE + "\" role!", "Service UI", JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * A purely local type check on the proxy, with no remote call.
     */
    boolean isAdministrable(ServiceItem item) {
        Object service = item.service;
        if (service instanceof Administrable) {
            return true;
        }
        return false;
    }

    /**
     * Calls getAdmin on the proxy, a remote call whose RemoteException reaches the caller; true
     * only when the returned admin object implements JoinAdmin.
     */
    boolean isJoinAdministrable(ServiceItem item) throws RemoteException {
        if (!isAdministrable(item)) {
            return false;
        }
        return ((Administrable) item.service).getAdmin() instanceof JoinAdmin;
    }

    /**
     * True as soon as any UIDescriptor has the role, whatever its toolkit.
     */
    boolean hasUI(ServiceItem item, String ROLE) {
        UIDescriptor descriptor = null;
        boolean found = false;
        for (int i = 0; i < item.attributeSets.length; i++) {
            if (item.attributeSets[i] instanceof UIDescriptor) {
                descriptor = (UIDescriptor) item.attributeSets[i];
                if (descriptor.role.equals(ROLE)) {
                    found = true;
                    return found;
                }
            }
        }
        return found;
    }

    /**
     * Lists the toolkit of every descriptor with the role in attribute order, repeats included:
     * two MainUI descriptors for the same toolkit give that toolkit twice, and thus two menu
     * items.
     */
    String[] getUIToolkits(ServiceItem item, String ROLE) {
        UIDescriptor descriptor = null;
        Vector toolkits = new Vector();
        for (int i = 0; i < item.attributeSets.length; i++) {
            if (item.attributeSets[i] instanceof UIDescriptor) {
                descriptor = (UIDescriptor) item.attributeSets[i];
                if (descriptor.role.equals(ROLE)) {
                    toolkits.add(descriptor.toolkit);
                }
            }
        }
        return (String[]) toolkits.toArray(new String[toolkits.size()]);
    }

    public void treeNodesChanged(TreeModelEvent e) {
    }

    public void treeNodesInserted(TreeModelEvent e) {
    }

    /**
     * Each removed node holding a ServiceNodeObject has its cached attribute panel dropped, so the
     * service gets a new panel if it appears again.
     */
    public void treeNodesRemoved(TreeModelEvent e) {
        Object[] children = e.getChildren();
        for (int i = 0; i < children.length; i++) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) children[i];
            if (node.getUserObject() instanceof ServiceNodeObject) {
                ServiceNodeObject servicenode = (ServiceNodeObject) node.getUserObject();
                AttributePanelsByServiceItems.remove(servicenode);
            }
        }
    }

    public void treeStructureChanged(TreeModelEvent e) {
    }

    /**
     * Checks that the logged-in Windows user matches the user name stored in
     * the ".ntusername" resource of the jar.
     *
     * @return true if the user is verified
     */
    public boolean verify() {
        // Reads a username property from the .ntusername resource through a jar: URL built from
        // its location, logs in with the Sample JAAS entry, and returns true at the first
        // NTUserPrincipal with that name. Other principals are only printed; any exception is
        // logged and gives false.
        Properties ntAttrs = new Properties();
        try {
            String url = "jar:" + getClass().getResource("/.ntusername").getPath();
            URL jarURL = new URL(url);
            JarURLConnection con = (JarURLConnection) jarURL.openConnection();
            InputStream in = con.getInputStream();
            ntAttrs.load(in);
            String lic_user = ntAttrs.getProperty("username", "n/a");
            System.out.println("This product is licenced to user: " + lic_user);
            in.close();
            LoginContext lc = null;
            // The JAAS login configuration must contain an entry named Sample for this to succeed.
            lc = new LoginContext("Sample");
            lc.login();
            Subject mySubject = lc.getSubject();
            Iterator principalIterator = mySubject.getPrincipals().iterator();
            System.out.println("Authenticated user has the following Principals:");
            while (principalIterator.hasNext()) {
                Principal p = (Principal) principalIterator.next();
                System.out.println("\t" + p.toString());
                if (p instanceof NTUserPrincipal) {
                    NTUserPrincipal ntprincipal = (NTUserPrincipal) p;
                    if (ntprincipal.getName().equals(lic_user)) {
                        System.out.println("User verified.");
                        return true;
                    }
                    System.out.println("This user (" + ntprincipal.getName()
                            + ") is not authorized to run this program.");
                }
            }
            return false;
        } catch (Exception ex) {
            System.out.println("Verification error: " + ex.getMessage());
            logTabbedPane.logException(ex);
        }
        return false;
    }

    public static void restart() {
    }

    /**
     * The main program for the MainFrame class
     *
     * @param args The command line arguments
     */
    public static void main(String args[]) throws Exception {

        // The log pane is created first because configuration errors and the frame's constructor
        // log to it.
        logTabbedPane = LogTabbedPane.getInstance();


        // The splash image is looked up relative to MainFrameWithSplash; without it startup goes
        // on with no splash.
        java.net.URL imageURL = MainFrameWithSplash.class.getResource("/images/splash.png");
        java.awt.Frame splashFrame;

        if (imageURL != null) { //If spash image file found
            splashFrame = SplashWindow.splash(Toolkit.getDefaultToolkit().createImage(imageURL));
        } else {
            System.err.println("Splash image not found");
            splashFrame = null;
        }


        // To keep previous ConsoleHandler
        boolean keepconsolelog = false;
        // args[0] names the configuration file; a second argument equal to keepconsole in any
        // letter case keeps console logging, as in browser.config KeepConsole.
        if (args.length == 2) {
            if (args[1].toLowerCase().equals("keepconsole")) {
                keepconsolelog = true;
            }
        }

        // An existing security manager is kept; otherwise an RMISecurityManager is installed
        // before any discovery starts.
        if (System.getSecurityManager() == null) {
            System.setSecurityManager(new RMISecurityManager());
        }

        // Create the configuration and login if needed, also get the subject.
        LoginContext browserLoginContext = null;
        try {
            // The loginContext entry is optional and defaults to null; a configuration error is
            // printed and logged, and startup continues with the empty configuration.
            browserConfiguration = ConfigurationProvider.getInstance(new String[]{args[0]});
            browserLoginContext = (LoginContext) browserConfiguration.getEntry(MainFrame.COMPONENT, "loginContext", LoginContext.class, null);
        } catch (ConfigurationException ex) {
            ex.printStackTrace();
            logTabbedPane.logException(ex);
        }

        if (browserLoginContext != null) {
            // A failed login throws out of main, since main declares Exception, and the browser
            // does not start.
            browserLoginContext.login();
            mainSubject = browserLoginContext.getSubject();
            loginAction = new LoginAction(true);
        } else {
            // Without a login an empty Subject is used, which still passes the constructor's null
            // check.
            mainSubject = new Subject();
            loginAction = new LoginAction();
        }

        System.out.println("Starting up GUI...");

        // Plugins are loaded before the frame, and their class loader becomes this thread's
        // context class loader before the discovery managers and frame are created on it.
        pluginManager = new PluginManager();
        pluginManager.load();
        ClassLoader cl = pluginManager.getClassLoader();
        if (cl != null) {
            Thread.currentThread().setContextClassLoader(cl);
        }

        // run AWT events as the main Subject
        SubjectEventQueue.createSubjectEventQueue(mainSubject);

        // When dynamic grants are not supported, the current policy is wrapped in a
        // DynamicPolicyProvider.
        if (!net.jini.security.Security.grantSupported()) {
            java.security.Policy.setPolicy(new net.jini.security.policy.DynamicPolicyProvider(Policy.getPolicy()));
        }

        // create the discovery managers and the main window as the main Subject
        doAs(new PrivilegedExceptionAction() {

            // The discovery managers must exist before the frame because the constructor reads
            // serviceDiscoveryManager; the splash closes only after the frame is visible.
            public Object run() throws Exception {
                LookupDiscoveryManager ldm = new LookupDiscoveryManager(
                        DiscoveryGroupManagement.ALL_GROUPS, null, null, browserConfiguration);
                serviceDiscoveryManager = new ServiceDiscoveryManager(ldm, null, browserConfiguration);
                MainFrame frame = new MainFrame();
                frame.setVisible(true);
                if (splashFrame != null) {
                    splashFrame.dispose();
                }
                return null;
            }
        });

        // Unless keepconsole was given, the standard streams go to the log pane, and every logger
        // that has a ConsoleHandler, such as the root logger by default, gets a BrowserLogHandler
        // in its place.
        if (!keepconsolelog) {
            logTabbedPane.redirectStreams();
            java.util.logging.LogManager.getLogManager().getLoggerNames();
            Enumeration enumer = java.util.logging.LogManager.getLogManager().getLoggerNames();
            while (enumer.hasMoreElements()) {
                String item = (String) enumer.nextElement();
                java.util.logging.Logger curr = java.util.logging.Logger.getLogger(item);
                java.util.logging.Handler[] hs = curr.getHandlers();
                for (int i = 0; i < hs.length; i++) {
                    if (hs[i] instanceof java.util.logging.ConsoleHandler) {
                        curr.removeHandler(hs[i]);
                        curr.addHandler(new hu.lanlerex.irt.jgrid.browser.BrowserLogHandler(LogTabbedPane.getInstance()));
                    }
                }

            }


        }

    }

    /**
     * The Subject set by main, or null before main has set it.
     */
    public static Subject getSubject() {
        return mainSubject;
    }

    public static Configuration getConfiguration() {
        return browserConfiguration;
    }

    /**
     * Runs the action as mainSubject.
     */
    public static Object doAs(PrivilegedAction action) {
        return Subject.doAs(mainSubject, action);
    }

    /**
     * A checked exception from the action comes back wrapped in PrivilegedActionException, which
     * is printed and turned into a null result; unchecked exceptions pass through to the caller.
     */
    public static Object doAs(PrivilegedExceptionAction action) throws java.lang.Exception {
        try {
            return Subject.doAs(mainSubject, action);
        } catch (PrivilegedActionException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Made as a field initializer so it exists when jbInit runs; its start icon is replaced by the
     * toggle action's icon once setAction is called.
     */
    JButton ToolButton3GAP = new JButton(BrowserIcons.StartGapDiscoveryBtnIcon);
    private JButton LocatorGoButton, LocatorRemoveButton;
    private JButton GroupsAddButton, GroupsRemoveButton;
    private JLabel LocatorLabel, LocatorLabel2;
    private JLabel DemoLabel;
    private JLabel EmptyAttrLabel;
    private JPanel EmptyRightPanel;
    private JPanel EmptyAttrPanel;
    private JPanel LocatorPanel;
    private JSplitPane MainSplitPane;
    private JSplitPane TreeSplitPane;
    private JTabbedPane TreeTabbedPane;
    private JComboBox LocatorComboBox;
    private JComboBox LocatorComboBox2;
    private JPanel ContentPanePanel;
    private JSplitPane LogSplitPane;

    protected static LogTabbedPane logTabbedPane;
    private JDialog serviceMonitor = null;
    /**
     * Stays null if the constructor could not create the lookup cache.
     */
    private LookupCache serviceCache = null;
    /**
     * A template with all fields null matches every service, which makes the lookup cache hold all
     * discovered services.
     */
    ServiceTemplate allServices = new ServiceTemplate(null, null, null);
    private GapAccessModule gapAccessModule;
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    BorderLayout borderLayout1 = new BorderLayout();
    private JMenu PluginMenu;
    private java.util.Vector PluginMenus = new java.util.Vector();
    private javax.swing.JMenuItem noPluginsMenuItem;
    private static PluginManager pluginManager;
    private BrowserContextImpl browserContext = null;
    /**
     * Broadcast targets of the tree selection handlers, which lock the list while walking it; the
     * constructor adds MainServiceSelectionListerner.
     */
    private List serviceSelectionListeners = new ArrayList();

    /**
     * Accessors below give other classes of the package direct access to the frame's shared panels
     * and caches.
     */
    HashMap getAttributePanelsByServiceItems() {
        return this.AttributePanelsByServiceItems;
    }

    ServiceTreePanel getServiceTreePanel() {
        return this.serviceTreePanel;
    }

    JScrollPane getLookupTableScrollPane() {
        return this.lookupTableScrollPane;
    }

    JPanel getDemoPanel() {
        return this.EmptyRightPanel;
    }

    JPanel getEmptyAttrPanel() {
        return this.EmptyAttrPanel;
    }

    JTable getServiceTable() {
        return this.serviceTable;
    }

    JComboBox getLocatorComboBox() {
        return this.LocatorComboBox;
    }

    JSplitPane getMainSplitPane() {
        return this.MainSplitPane;
    }

    JSplitPane getTreeSplitPane() {
        return this.TreeSplitPane;
    }

    JScrollPane getServiceTableScrollPane() {
        return this.serviceTableScrollPane;
    }
    private javax.swing.JTable lookupTable;
    private javax.swing.JScrollPane lookupTableScrollPane;
    private javax.swing.JList serviceIconList;
    private javax.swing.ListModel serviceIconListModel;
    private javax.swing.JTable serviceTable;
    private javax.swing.JScrollPane serviceTableScrollPane;
    /**
     * Icon lists by group name; the null key holds the list of all services made in jbInit.
     */
    private Map serviceIconListByGroup = new HashMap();
}
