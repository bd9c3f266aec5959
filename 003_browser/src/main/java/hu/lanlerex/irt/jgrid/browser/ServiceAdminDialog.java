package hu.lanlerex.irt.jgrid.browser;

import com.sun.jini.admin.DestroyAdmin;
import com.sun.jini.admin.StorageLocationAdmin;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;
import java.rmi.RemoteException;

import javax.swing.AbstractListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.jini.admin.Administrable;
import net.jini.admin.JoinAdmin;
import net.jini.core.discovery.LookupLocator;
import net.jini.core.lookup.ServiceItem;

/**
 * Creates a dialog for browsing and administrating a <i>Jini service</i>.
 *
 * @see ServiceNodeObject
 */
public class ServiceAdminDialog extends JDialog {

    /**
     * The service node of the service tree.
     * Used for referencing the getServiceItem() method.
     *
     * @see ServiceNodeObject
     */
    protected ServiceNodeObject serviceObject;

    /**
     * The ServiceItem associated with the selected service node.
     * Unpacked from the service node and used in browsing and administration.
     */
    private ServiceItem jini_service_item = null;
    /**
     * The administration interface for the service.
     * Acquired via the ServiceItem.
     */
    private Administrable jini_admin = null;
    /**
     * The JoinAdmin interface for the service.
     * Acquired via the ServiceItem.
     */
    private JoinAdmin jini_join_admin = null;
    /**
     * The DestroyAdmin interface for the service.
     * Acquired via the ServiceItem.
     */
    private DestroyAdmin jini_destroy_admin = null;
    /**
     * The StorageLocationAdmin interface for the service.
     * Acquired via the ServiceItem.
     */
    private StorageLocationAdmin jini_storage_admin = null;
    /**
     * The list model for the lookup group list.
     *
     * @see LookupGroupListModel
     */
    protected LookupGroupListModel groupListModel = null;
    /**
     * The list model for the lookup locator list.
     *
     * @see LookupLocatorListModel
     */
    protected LookupLocatorListModel locatorListModel = null;
    /**
     * Stores a reference to the log viewer.
     *
     * @see LogTabbedPane
     */
    protected static LogTabbedPane logTabbedPane = LogTabbedPane.getInstance();
    private int curThreadNumber = 2;


    /**
     * Provides a dynamic list model for the lookup group list.
     *
     * @see javax.swing.AbstractListModel
     */
    public class LookupGroupListModel extends AbstractListModel {
        /**
         * Stores an array of the groups that the service has joined.
         */
        String[] groups;

        /**
         * Constructs a LookupGroupListModel instance.
         * The current set of lookup goups that the service has joined
         * is queried during creation.
         */
        public LookupGroupListModel() {
            // The groups are fetched once here, and again only through Change(). The list does not
            // follow changes made to the service by anyone else until then.
            try {
                /* Retrieve the current set of lookup groups from the service */
                groups = jini_join_admin.getLookupGroups();
            }
            catch (RemoteException ex) {
                // JOptionPane shows each element of a String array on its own line, so the label
                // and the exception message appear as two lines.
                JOptionPane.showMessageDialog(ServiceAdminDialog.this,
                    new String[] { "Cannot contact with remote service: ", ex.getMessage() },
                    "Remote Exception", JOptionPane.ERROR_MESSAGE);
                // An empty array keeps getSize at 0, so the list renders empty instead of failing
                // on a null array.
                groups = new String[0];
            }
        }

        /**
         * Returns the element at the specified index.
         *
         * @param index index of requested element
         * @return the element at the specified index
         */
        public Object getElementAt(int index) {
            /* A missing or empty group name denotes the public group */
            if (groups[index] == null || groups[index].equals("")) return "public";
            else return groups[index];
        }

        /**
         * Returns the length of the list.
         *
         * @return the length of the list
         */
        public int getSize() {
            // A null group array from the service is shown as an empty list.
            return groups == null ? 0 : groups.length;
        }

        /**
         * Fires a contents changed event.
         * Called by the administration dialog.
         */
        public void Change() {
            /* Try to refresh the list before the event is fired */
            try {
                /* Retrieve the current set of lookup groups from the service */
                groups = jini_join_admin.getLookupGroups();
            }
            catch (RemoteException ex) {
                JOptionPane.showMessageDialog(ServiceAdminDialog.this,
                    new String[] { "Cannot contact with remote service: ", ex.getMessage() },
                    "Remote Exception", JOptionPane.ERROR_MESSAGE);
                groups = new String[0];
            }
            // The whole range is reported as changed, since the refreshed array may differ from
            // the old one at any position.
            fireContentsChanged(this, 0, getSize());
        }
    }

    /**
     * Provides a dynamic list model for the lookup locator list.
     *
     * @see javax.swing.AbstractListModel
     */
    public class LookupLocatorListModel extends AbstractListModel {
        /**
         * Stores an array of the LookupLocators that the service uses
         * for unicast discovery.
         */
        LookupLocator[] locators;

        /**
         * Constructs a LookupLocatorListModel instance.
         * The current set of LookupLocators that the service has used is queried
         * during the creation.
         */
        public LookupLocatorListModel() {
            // The locators are fetched once here, and again only through Change().
            try {
                /* Retrieve the current set of unicast lookup locators from the service */
                locators = jini_join_admin.getLookupLocators();
            }
            catch (RemoteException ex) {
                JOptionPane.showMessageDialog(ServiceAdminDialog.this,
                    new String[] { "Cannot contact with remote service: ", ex.getMessage() },
                    "Remote Exception", JOptionPane.ERROR_MESSAGE);
                // An empty array keeps getSize at 0 after a failed query.
                locators = new LookupLocator[0];
            }
        }

        /**
         * Returns the element at the specified index.
         *
         * @param index index of requested element
         * @return the element at the specified index
         */
        public Object getElementAt(int index) {
            /* A missing locator is shown as the string "null" */
            if (locators == null || locators[index] == null) return "null";
            else return locators[index];
        }

        /**
         * Returns the length of the list.
         *
         * @return the length of the list
         */
        public int getSize() {
            return locators.length;
        }

        /**
         * Fires a contents changed event.
         * Called by the administration dialog.
         */
        public void Change() {
            /* Try to refresh the list before the event is fired */
            try {
                /* Retrieve the current set of unicast lookup locators from the service */
                locators = jini_join_admin.getLookupLocators();
            }
            catch (RemoteException ex) {
                JOptionPane.showMessageDialog(ServiceAdminDialog.this,
                    new String[] { "Cannot contact with remote service: ", ex.getMessage() },
                    "Remote Exception", JOptionPane.ERROR_MESSAGE);
                locators = new LookupLocator[0];
            }
            // The whole range is reported as changed after the refresh.
            fireContentsChanged(this, 0, getSize());
        }
    }


    /**
     * Provides a mouse adapter for the lookup group list,
     * which supports the copying of the <i>selected lookup group</i>
     * from the list to the <i>group name field</i> upon receiving a mouse click event.
     *
     * @see GroupList
     * @see GroupName
     * @see java.awt.event.MouseAdapter
     */
    protected class GroupListMouseAdapter extends MouseAdapter {
        /**
         * Constructs a GroupListMouseAdapter instance.
         */
        public GroupListMouseAdapter() {
        }

        /**
         * Invoked by the Java awt event handler,
         * when a mouse click occurs on the bound lookup group list.
         *
         * @param ev mouse event instance
         */
        public void mouseClicked(MouseEvent ev) {
            // getTargetListItem is called twice, and each call maps the click point to an index
            // again.
            if (getTargetListItem(ev) != null) {
                /* Copy the target list element to the group edit box */
                GroupName.setText(getTargetListItem(ev));
            }
        }

        /**
         * Returns the element at the event location.
         *
         * @param ev mouse event instance
         * @return the element at the event location
         */
        private String getTargetListItem(MouseEvent ev) {
            // locationToIndex returns -1 only when the list is empty. A click below the last row
            // maps to the nearest index, so the last item is copied in that case.
            int index = GroupList.locationToIndex(ev.getPoint());
            if (index >= 0) {
                // The cast holds because the group model always returns a String. An empty group
                // name comes back as "public", and the Add and Remove handlers map that text back
                // to the empty name.
                return (String) groupListModel.getElementAt(index);
            }
            else {
                return null;
            }
        }
    }

    /**
     * Provides a mouse adapter for the lookup locators list,
     * which supports the copying of the <i>selected locator</i> from
     * the list to the <i>value fields</i> upon receiving a mouse click event.
     *
     * @see LocatorList
     * @see LocatorHost
     * @see LocatorPort
     * @see java.awt.event.MouseAdapter
     */
    protected class LocatorListMouseAdapter extends MouseAdapter {
        /**
         * Constructs a LocatorListMouseAdapter instance.
         */
        public LocatorListMouseAdapter() {
        }

        /**
         * Invoked by the Java awt event handler,
         * when a mouse click occurs on the bound lookup locators list.
         *
         * @param ev mouse event instance
         */
        public void mouseClicked(MouseEvent ev) {
            // The host and port fields are filled from one clicked locator. Modify then uses them
            // as the replacement values.
            if (getTargetListItem(ev) != null) {
                /* Copy the hostname and the port number of the selected locator to the text fields */
                LocatorHost.setText(getTargetListItem(ev).getHost());
                // The port is written back as decimal text so the Add and Modify handlers can
                // parse it with Integer.parseInt.
                LocatorPort.setText(String.valueOf(getTargetListItem(ev).getPort()));
            }
        }

        /**
         * Returns the element at the event location.
         *
         * @param ev mouse event instance
         * @return the element at the event location
         */
        private LookupLocator getTargetListItem(MouseEvent ev) {
            int index = LocatorList.locationToIndex(ev.getPoint());
            if (index >= 0) {
                return (LookupLocator) locatorListModel.getElementAt(index);
            }
            else {
                return null;
            }
        }
    }


    /**
     * Constructs a ServiceAdminDialog instance. The service to administrate and the parent frame are passed as arguments.
     *
     * @param serviceObject service node of the service to administrate
     * @param parent        parent frame for the dialog
     * @param modal         true=modal dialog, false=non-modal dialog
     */
    public ServiceAdminDialog(ServiceNodeObject serviceObject, JFrame parent, boolean modal) {
        // The modal flag is passed straight to JDialog. A modal dialog blocks input to the parent
        // frame while it is shown.
        super(parent, modal);
        /* Store the service node for future reference */
        this.serviceObject = serviceObject;

        /* Unpack the service item to enable more convenient access to its interfaces */
        jini_service_item = serviceObject.getServiceItem();
        // The cast fails with ClassCastException if the service proxy does not implement
        // Administrable. Nothing in this constructor catches that.
        jini_admin = (Administrable) jini_service_item.service;
        /* Attempt to retrieve the join administration interface */
        try {
            // jini_join_admin must be set before the two list models are built below, because both
            // model constructors query it straight away. The same admin object is fetched again
            // further down and cast to DestroyAdmin and StorageLocationAdmin, so one object may
            // serve all three interfaces; each getAdmin call is a separate remote call.
            jini_join_admin = (JoinAdmin) jini_admin.getAdmin();
        }
        catch (RemoteException ex) {
            // The error dialog is shown with this dialog as its parent, before any of its
            // components exist.
            JOptionPane.showMessageDialog(this,
                new String[] { "Cannot contact with remote service: ", ex.getMessage() },
                "Remote Exception", JOptionPane.ERROR_MESSAGE);
            this.close();
            return;
        }

        /* Create the list model (used by the lookup group list) */
        groupListModel = new LookupGroupListModel();

        /* Create the list model (used by the lookup locators list) */
        locatorListModel = new LookupLocatorListModel();

        /* Generate the content of the dialog */
        initComponents();
        /* Fill up the DestroyAdmin interface graphics */
        try {
            /* Attempt to retrieve the destroy administration interface */
            jini_destroy_admin = (DestroyAdmin) jini_admin.getAdmin();
        }
        catch (RemoteException rex) {
            // A remote failure here is written to the log viewer instead of an error dialog.
            logTabbedPane.logMessage(LogTabbedPane.STDERR, rex.getMessage());
            DestroyPanel.setEnabled(false);
        }
        catch (ClassCastException ex) {
            /* The service does not support destroy administration */
            DestroyPanel.setEnabled(false);
            // Disabling a JPanel in Swing does not disable the components inside it, so the button
            // is disabled here separately; otherwise it would stay clickable with
            // jini_destroy_admin still null.
            DestroyButton.setEnabled(false);
        }
        /* Fill up the StorageLocationAdmin interface graphics */
        try {
            /* Attempt to retrieve the storage location administration interface */
            jini_storage_admin = (StorageLocationAdmin) jini_admin.getAdmin();
            /* Display the current storage location path string */
            StorageLocationText.setText(jini_storage_admin.getStorageLocation());
        }
        catch (RemoteException rex) {
            // A remote failure while fetching the storage admin or its location is written to the
            // log viewer instead of a dialog.
            logTabbedPane.logMessage(LogTabbedPane.STDERR, rex.getMessage());
            StoragePanel.setEnabled(false);
        }
        catch (ClassCastException ex) {
            /* The service does not support storage location administration */
            StoragePanel.setEnabled(false);
            // As with the destroy panel, the panel's disabled state does not reach its children,
            // so the text field and the button are each disabled here.
            StorageLocationText.setEnabled(false);
            StorageLocButton.setEnabled(false);
        }
    }


    /**
     * {@code Lookup Group Panel} administration components.
     */
    /**
     * A panel for controlling the active set of <i>Jini lookup groups</i>
     * to which the service belongs to.
     */
    private JPanel LookupGroupPanel;
    /**
     * Displays the list of <i>Jini lookup groups</i> to which the service belongs to.
     */
    private JList GroupList;
    /**
     * Displays and selects the name of the currently selected <i>Jini lookup group</i>
     * of the service.
     */
    private JTextField GroupName;
    /**
     * Adds <i>lookup group</i> to the service group set when the button is clicked.
     */
    private JButton AddGroupBtn;
    /**
     * Removes <i>lookup group</i> from the service group set when the button is clicked.
     */
    private JButton RemoveGroupBtn;

    /**
     * {@code Locator Panel} administration components.
     */
    /**
     * A panel for controlling the <i>Jini lookup locators</i> attached to the service.
     */
    private JPanel LocatorPanel;
    /**
     * Adds new <i>Jini lookup locator</i> to the service.
     */
    private JButton AddLocatorBtn;
    /**
     * Removes the selected <i>Jini lookup locator</i> from the service.
     */
    private JButton RemoveLocatorBtn;
    /**
     * The hostname of the <i>Jini lookup locator</i> to be attached to the service.
     */
    private JTextField LocatorHost;
    /**
     * The port number of the lookup service from which it's service registrar
     * proxy interface can be retrieved.
     */
    private JTextField LocatorPort;
    /**
     * Enables the modification of <i>Jini lookup locator</i> of the service.
     */
    private JButton ModifyLocatorBtn;
    /**
     * Displays and selects the <i>Jini lookup locator</i> of the service.
     */
    private JList LocatorList;

    /**
     * {@code Storage Panel} administration components.
     */
    /**
     * Displays and allows the modification of the <i>storage path</i> of the service.
     */
    private JTextField StorageLocationText;
    /**
     * Sets the <i>storage path</i> of the service when clicked.
     */
    private JButton StorageLocButton;

    /**
     * {@code Destroy Panel} administration components.
     */
    /**
     * Requests the destruction of the service when clicked.
     */
    private JButton DestroyButton;

    private JPanel Admin;
    private JPanel DestroyPanel;
    private JPanel StoragePanel;
    private JLabel jLabel28;
    private JPanel jPanel10;
    private JScrollPane jScrollPane2;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JScrollPane jScrollPane3;
    /* Dialog box close button */
    private JButton CloseBtn;

    /**
     * Creates the content of the dialog box.
     * This function is called only by the constructor.
     */
    private void initComponents() {

        Admin = new JPanel();
        DestroyPanel = new JPanel();
        DestroyButton = new JButton("Destroy");
        StoragePanel = new JPanel();
        jLabel28 = new JLabel();
        StorageLocationText = new JTextField();
        StorageLocButton = new JButton();
        LookupGroupPanel = new JPanel();
        jPanel10 = new JPanel();
        AddGroupBtn = new JButton();
        RemoveGroupBtn = new JButton();
        jScrollPane2 = new JScrollPane();
        GroupList = new JList<>();
        GroupName = new JTextField();
        LocatorPanel = new JPanel();
        LocatorHost = new JTextField();
        LocatorPort = new JTextField();
        jLabel5 = new JLabel();
        jLabel6 = new JLabel();
        jScrollPane3 = new JScrollPane();
        LocatorList = new JList<>();
        AddLocatorBtn = new JButton();
        RemoveLocatorBtn = new JButton();
        ModifyLocatorBtn = new JButton();
        CloseBtn = new JButton("Close");

        // The title includes the service node's toString text.
        setTitle("Service Administration - " + serviceObject.toString());
        // Closing the window from the title bar goes through close(), the same path as the Close
        // button.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });

        // Admin layout: lookup groups at row 0, column 0; locators beside them; storage at row 1;
        // destroy at row 2; Close at row 3. The last three span both columns.
        Admin.setLayout(new GridBagLayout());

        DestroyPanel.setBorder(new TitledBorder("Destroy administration"));
        DestroyPanel.setMinimumSize(new Dimension(150, 55));
        DestroyButton.setText("Destroy service");
        DestroyButton.setBorder(new BevelBorder(BevelBorder.RAISED));
        DestroyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                DestroyButtonActionPerformed(evt);
            }
        });

        DestroyPanel.add(DestroyButton);

        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        Admin.add(DestroyPanel, gridBagConstraints1);

        StoragePanel.setLayout(new GridBagLayout());

        StoragePanel.setBorder(new TitledBorder("Storage administration"));
        jLabel28.setText("Storage location");
        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        StoragePanel.add(jLabel28, gridBagConstraints2);

        gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints2.insets = new Insets(0, 5, 0, 5);
        gridBagConstraints2.weightx = 1.0;
        StoragePanel.add(StorageLocationText, gridBagConstraints2);

        StorageLocButton.setText("Set Location");
        StorageLocButton.setBorder(new BevelBorder(BevelBorder.RAISED));
        StorageLocButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                StorageLocButtonActionPerformed(evt);
            }
        });

        gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.insets = new Insets(3, 1, 3, 1);
        StoragePanel.add(StorageLocButton, gridBagConstraints2);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.gridwidth = 2;
        // BOTH lets the storage panel grow in both directions within its row.
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        Admin.add(StoragePanel, gridBagConstraints1);

        LookupGroupPanel.setLayout(new BorderLayout());

        LookupGroupPanel.setBorder(new TitledBorder("Lookup Groups"));
        LookupGroupPanel.setMinimumSize(new Dimension(200, 43));
        LookupGroupPanel.setPreferredSize(new Dimension(450, 63));
        // Inside jPanel10 the name field and the list use column 0, and the Add and Remove buttons
        // use column 1, rows 0 and 1.
        jPanel10.setLayout(new GridBagLayout());

        jPanel10.setBorder(new EmptyBorder(new Insets(1, 1, 1, 1)));
        AddGroupBtn.setText("Add");
        AddGroupBtn.setBorder(new BevelBorder(BevelBorder.RAISED));
        AddGroupBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                AddGroupBtnActionPerformed(evt);
            }
        });

        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 1;
        gridBagConstraints3.gridy = 0;
        gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints3.insets = new Insets(0, 2, 0, 2);
        jPanel10.add(AddGroupBtn, gridBagConstraints3);

        RemoveGroupBtn.setText("Remove");
        RemoveGroupBtn.setBorder(new BevelBorder(BevelBorder.RAISED));
        RemoveGroupBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                RemoveGroupBtnActionPerformed(evt);
            }
        });

        gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 1;
        gridBagConstraints3.gridy = 1;
        gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints3.insets = new Insets(3, 2, 3, 2);
        gridBagConstraints3.anchor = GridBagConstraints.NORTH;
        jPanel10.add(RemoveGroupBtn, gridBagConstraints3);

        // groupListModel must already exist at this point; the constructor builds both models
        // before calling initComponents.
        GroupList.setModel(groupListModel);
        GroupList.addMouseListener(new GroupListMouseAdapter());
        GroupList.setMaximumSize(new Dimension(10000, 10000));
        GroupList.setMinimumSize(new Dimension(100, 100));
        GroupList.setPreferredSize(new Dimension(100, 100));
        // Single selection matches the mouse adapter, which copies exactly one item into the group
        // name field.
        GroupList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        GroupList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                GroupListValueChanged(evt);
            }
        });

        jScrollPane2.setViewportView(GroupList);

        gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 1;
        gridBagConstraints3.fill = GridBagConstraints.BOTH;
        gridBagConstraints3.insets = new Insets(2, 4, 2, 4);
        gridBagConstraints3.weightx = 1.0;
        gridBagConstraints3.weighty = 1.0;
        jPanel10.add(jScrollPane2, gridBagConstraints3);

        // The group name field starts empty, so Add and Remove do nothing until a name is typed or
        // a list item is clicked.
        GroupName.setText("");
        gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 0;
        gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints3.insets = new Insets(0, 4, 0, 4);
        jPanel10.add(GroupName, gridBagConstraints3);

        LookupGroupPanel.add(jPanel10, BorderLayout.CENTER);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.weighty = 1.0;
        Admin.add(LookupGroupPanel, gridBagConstraints1);

        LocatorPanel.setLayout(new GridBagLayout());

        LocatorPanel.setBorder(new TitledBorder("Lookup Locators"));
        LocatorPanel.setMinimumSize(new Dimension(360, 10));
        LocatorPanel.setPreferredSize(new Dimension(280, 10));
        LocatorHost.setMinimumSize(new Dimension(150, 20));
        LocatorHost.setPreferredSize(new Dimension(200, 20));
        GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 1;
        gridBagConstraints4.gridy = 0;
        gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints4.insets = new Insets(0, 2, 0, 2);
        gridBagConstraints4.anchor = GridBagConstraints.WEST;
        gridBagConstraints4.weightx = 1.0;
        LocatorPanel.add(LocatorHost, gridBagConstraints4);

        // Width is capped at 40 while height is left unbounded (Integer.MAX_VALUE).
        LocatorPort.setMaximumSize(new Dimension(40, 2147483647));
        LocatorPort.setPreferredSize(new Dimension(40, 20));
        gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 3;
        gridBagConstraints4.gridy = 0;
        gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints4.insets = new Insets(0, 4, 0, 4);
        gridBagConstraints4.weightx = 1.0;
        LocatorPanel.add(LocatorPort, gridBagConstraints4);

        jLabel5.setText("Host:");
        gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 0;
        gridBagConstraints4.gridy = 0;
        gridBagConstraints4.insets = new Insets(0, 2, 0, 2);
        LocatorPanel.add(jLabel5, gridBagConstraints4);

        jLabel6.setText("Port:");
        gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 2;
        gridBagConstraints4.gridy = 0;
        LocatorPanel.add(jLabel6, gridBagConstraints4);

        // locatorListModel is built in the constructor before initComponents runs.
        LocatorList.setModel(locatorListModel);
        LocatorList.addMouseListener(new LocatorListMouseAdapter());
        LocatorList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        LocatorList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                LocatorListValueChanged(evt);
            }
        });

        jScrollPane3.setViewportView(LocatorList);

        gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 0;
        gridBagConstraints4.gridy = 1;
        // The list spans columns 0 to 3 and rows 1 to 3. That leaves column 4 for the Add, Remove
        // and Modify buttons in rows 0, 1 and 2.
        gridBagConstraints4.gridwidth = 4;
        gridBagConstraints4.gridheight = 3;
        gridBagConstraints4.fill = GridBagConstraints.BOTH;
        gridBagConstraints4.insets = new Insets(2, 4, 2, 4);
        gridBagConstraints4.weightx = 1.0;
        gridBagConstraints4.weighty = 1.0;
        LocatorPanel.add(jScrollPane3, gridBagConstraints4);

        AddLocatorBtn.setText("Add");
        AddLocatorBtn.setBorder(new BevelBorder(BevelBorder.RAISED));
        AddLocatorBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                AddLocatorBtnActionPerformed(evt);
            }
        });

        gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 4;
        gridBagConstraints4.gridy = 0;
        gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
        LocatorPanel.add(AddLocatorBtn, gridBagConstraints4);

        RemoveLocatorBtn.setText("Remove");
        RemoveLocatorBtn.setBorder(new BevelBorder(BevelBorder.RAISED));
        RemoveLocatorBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                RemoveLocatorBtnActionPerformed(evt);
            }
        });

        gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 4;
        gridBagConstraints4.gridy = 1;
        gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints4.insets = new Insets(3, 0, 3, 0);
        gridBagConstraints4.anchor = GridBagConstraints.NORTH;
        LocatorPanel.add(RemoveLocatorBtn, gridBagConstraints4);

        ModifyLocatorBtn.setText("Modify");
        ModifyLocatorBtn.setBorder(new BevelBorder(BevelBorder.RAISED));
        ModifyLocatorBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ModifyLocatorBtnActionPerformed(evt);
            }
        });

        gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 4;
        gridBagConstraints4.gridy = 2;
        gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints4.anchor = GridBagConstraints.NORTH;
        LocatorPanel.add(ModifyLocatorBtn, gridBagConstraints4);

        // With default constraints, gridx and gridy are RELATIVE, so this panel goes right after
        // the last component added to Admin. That is the lookup group panel at row 0, column 0,
        // which puts the locators at row 0, column 1. Adding anything to Admin before this line
        // would move it.
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.weighty = 1.0;
        Admin.add(LocatorPanel, gridBagConstraints1);

        CloseBtn.setBorder(new BevelBorder(BevelBorder.RAISED));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.insets = new Insets(10, 0, 10, 0);
        CloseBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                close();
            }
        });

        Admin.add(CloseBtn, gridBagConstraints1);

        getContentPane().add(Admin, BorderLayout.CENTER);

        // pack lays out the components before setSize sets the final size.
        pack();
        /* Center the dialog box horizontally and vertically too */
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // setSize replaces the size computed by pack. The centering below reuses 600 and 400, so
        // change them together. For example, a 1920 by 1080 screen places the dialog at (660,
        // 340).
        setSize(new Dimension(600, 400));
        setLocation((screenSize.width - 600) / 2, (screenSize.height - 400) / 2);
    }


    /* -------------------------------------------------- event handling ---------------------------------------- */

    private void LocatorListValueChanged(ListSelectionEvent evt) {
    }

    public ImageIcon createImageIcon(String filename, String description) {
        // The leading slash makes getResource look from the classpath root rather than this
        // class's package. For example, "icon.gif" becomes "/icon.gif".
        String path = "/" + filename;
        return new ImageIcon(this.getClass().getResource(path), description);
    }

    private void ModifyLocatorBtnActionPerformed(ActionEvent evt) {
        LookupLocator locator = null;
        /* Retrieve the selected locator item from the list box */
        try {
            LookupLocator l = (LookupLocator) LocatorList.getSelectedValue();
            LookupLocator locators[] = new LookupLocator[] { l };
            jini_join_admin.removeLookupLocators(locators);

            /* If the port field is empty then try to create a LookupLocator from a URI string */
            if (LocatorPort.getText().trim().equals("")) {
                try {
                    locator = new LookupLocator("jini://" + LocatorHost.getText().trim() + "/");
                }
                /* LookupLocator throws MalformedURLException if the URI string was invalid */
                catch (MalformedURLException ex) {
                    locator = null;
                }
            }
            /* Otherwise try to attempt to construct a LookupLocator from the given host name and port number pair */
            else {
                try {
                    // Catching Exception covers both a non-numeric port (NumberFormatException
                    // from parseInt) and any rejection of the host or port by the LookupLocator
                    // constructor.
                    int port = Integer.parseInt(LocatorPort.getText().trim());
                    locator = new LookupLocator(LocatorHost.getText().trim(), port);
                }
                /* Invalid port number or locator parameters */
                catch (Exception ex) {
                    locator = null;
                }
            }
            /* Check whether the LookupLocator was successfully generated or not */
            if (locator == null) {
                // Bad input is reported by overwriting the host field, so the user has to retype
                // the host before trying again. The old locator, removed above, is given back.
                LocatorHost.setText("Invalid Locator!");
                jini_join_admin.addLookupLocators(locators);
                return;
            }

            // The one-element array built for the removal is reused to carry the new locator.
            locators[0] = locator;
            jini_join_admin.addLookupLocators(locators);
            locatorListModel.Change();
        }
        catch (RemoteException e) {
            JOptionPane.showMessageDialog(this,
                new String[] { "Cannot contact with remote service: ", e.getMessage() },
                "Remote Exception", JOptionPane.ERROR_MESSAGE);
            locatorListModel.Change();
        }
    }

    private void RemoveLocatorBtnActionPerformed(ActionEvent evt) {
        try {
            LookupLocator l = (LookupLocator) LocatorList.getSelectedValue();
            LookupLocator locators[] = new LookupLocator[] { l };
            jini_join_admin.removeLookupLocators(locators);
            locatorListModel.Change();
            // Once the last locator is gone, the fields are cleared so they no longer show a
            // locator that has been removed.
            if (locatorListModel.getSize() == 0) {
                LocatorHost.setText("");
                LocatorPort.setText("");
            }
        }
        catch (RemoteException e) {
            JOptionPane.showMessageDialog(this,
                new String[] { "Cannot contact with remote service: ", e.getMessage() },
                "Remote Exception", JOptionPane.ERROR_MESSAGE);
        }
    }

    private void AddLocatorBtnActionPerformed(ActionEvent evt) {
        LookupLocator locator = null;

        /* If the port number is empty then try to create a LookupLocator from a valid URI string */
        if (LocatorPort.getText().trim().equals("")) {
            try {
                locator = new LookupLocator("jini://" + LocatorHost.getText().trim() + "/");
            }
            /* LookupLocator throws MalformedURLException if the URI string was invalid */
            catch (MalformedURLException ex) {
                locator = null;
            }
        }
        /* Otherwise try to attempt to construct a LookupLocator from the given host name and port number pair */
        else {
            try {
                // Catching Exception covers both a non-numeric port and any rejection of the host
                // or port by the LookupLocator constructor.
                int port = Integer.parseInt(LocatorPort.getText().trim());
                locator = new LookupLocator(LocatorHost.getText().trim(), port);
            }
            /* Invalid port number or locator parameters */
            catch (Exception ex) {
                locator = null;
            }
        }
        /* Check whether the LookupLocator was successfully generated or not */
        if (locator == null) {
            // Bad input is reported by overwriting the host field. Nothing is sent to the service
            // in that case.
            LocatorHost.setText("Invalid Locator!");
            return;
        }

        try {
            LookupLocator locators[] = new LookupLocator[] { locator };
            jini_join_admin.addLookupLocators(locators);
            locatorListModel.Change();
        }
        catch (RemoteException e) {
            JOptionPane.showMessageDialog(this,
                new String[] { "Cannot contact with remote service: ", e.getMessage() },
                "Remote Exception", JOptionPane.ERROR_MESSAGE);
        }
    }

    private void GroupListValueChanged(ListSelectionEvent evt) {
    }

    private void RemoveGroupBtnActionPerformed(ActionEvent evt) {
        /* Retrieve the specified group name from the group name text box */
        String groupname = GroupName.getText().trim();

        /* Check whether the retrieved group name is not empty */
        if (groupname.equals("")) {
            /* Ignore the request */
            return;
        }

        /* Special handling for the default group */
        if (groupname.toLowerCase().equals("public")) {
            // The empty group name is what the list shows as "public". A typed "Public" or
            // "PUBLIC" therefore becomes "" here, matching LookupGroupListModel.getElementAt. The
            // empty-field check above runs first, so an empty field never reaches this mapping.
            groupname = "";
        }

        /* Try to leave the lookup group */
        String groups[] = { groupname };
        try {
            jini_join_admin.removeLookupGroups(groups);
            groupListModel.Change();
            // The field is cleared only when no groups remain; otherwise the removed name stays in
            // the field.
            if (groupListModel.getSize() == 0) {
                GroupName.setText("");
            }
        }
        catch (RemoteException e) {
            JOptionPane.showMessageDialog(this,
                new String[] { "Cannot contact with remote service: ", e.getMessage() },
                "Remote Exception", JOptionPane.ERROR_MESSAGE);
        }
    }

    private void AddGroupBtnActionPerformed(ActionEvent evt) {
        /* Retrieve the specified group name from the group name text box */
        String groupname = GroupName.getText().trim();

        /* Check whether the retrieved group name is not empty */
        if (groupname.equals("")) {
            /* Ignore the request */
            return;
        }

        /* Special handling for the default group */
        if (groupname.toLowerCase().equals("public")) {
            // Same mapping as in the remove handler: any case of "public" becomes the empty group
            // name before it is sent to the service.
            groupname = "";
        }

        /* Try to join the lookup group */
        String groups[] = { groupname };
        try {
            jini_join_admin.addLookupGroups(groups);
            groupListModel.Change();
            // After a successful join the field is cleared, ready for the next name.
            GroupName.setText("");
        }
        catch (RemoteException e) {
            JOptionPane.showMessageDialog(this,
                new String[] { "Cannot contact with remote service: ", e.getMessage() },
                "Remote Exception", JOptionPane.ERROR_MESSAGE);
        }
    }

    private void StorageLocButtonActionPerformed(ActionEvent evt) {
        try {
            // The storage path is sent exactly as typed, without trimming, unlike the group and
            // locator fields.
            jini_storage_admin.setStorageLocation(StorageLocationText.getText());
        }
        catch (Exception e) {
        }
    }

    private void DestroyButtonActionPerformed(ActionEvent evt) {
        /* Destroy the service */
        int result = JOptionPane.showConfirmDialog(this, "Do you really want to destroy service?", "Destroy service",
            JOptionPane.YES_NO_OPTION);
        /* Wait for user confirmation */
        if (result == JOptionPane.YES_OPTION) {
            try {
                // The dialog is closed only after destroy returns normally. If destroy throws, the
                // stack trace is printed and the dialog stays open.
                jini_destroy_admin.destroy();
                /* Close the dialog box */
                this.close();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * Closes the dialog box.
     *
     * @param evt window event
     */
    private void closeDialog(WindowEvent evt) {
        /* Delegate to close(), which closes the window */
        close();
    }

    /**
     * Closes the dialog box.
     */
    private void close() {
        // The dialog is hidden first, and then its window resources are released.
        setVisible(false);
        dispose();
    }

    /**
     * Shows the dialog, unless it was closed while it was built because the service could not be
     * reached.
     */
    public void show() {
        if (jini_join_admin != null) {
            super.show();
        }
    }
}
