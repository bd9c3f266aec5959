/*
 * Shows a tree of views and their services built on a shared ViewTreeModel, and uses the selection
 * to drive what the main frame shows on its right-hand side. A left click in the tree goes to
 * handleViewTreeEvent. That method puts an icon list or a table of a view's services into one of
 * the main frame's scroll panes and an attribute panel into the tree split pane. Right clicks open
 * one of two reusable popups, whose actions come back to ViewMenuActionPerformed or
 * ServiceMenuActionPerformed. The panel, and every ViewTableModel it creates, listens to the same
 * tree model. currentSelectedViewData and needsRefresh together decide whether a click must
 * rebuild the service list.
 */
package hu.lanlerex.irt.jgrid.browser;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.rmi.RemoteException;
import java.security.AccessControlException;
import java.util.ArrayList;

import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.ToolTipManager;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import jgrid.core.discovery.GapAccessModule;
import jgrid.core.entry.ServiceLocation;
import jgrid.core.security.auth.AuthenticationService;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.lookup.entry.ServiceInfo;

/**
 * The JTree object of the Browser.
 *
 */

public class ViewTreePanel extends JPanel implements TreeModelListener
{
    /**
     * Owner of the split panes, scroll panes, view type, UI launching and authentication state;
     * all right-hand display changes go through it.
     */
    protected MainFrame mainFrame = null;
    protected JTree viewTree = null;
    /**
     * Shared by the tree, by every ViewTableModel and by every icon list model created in this
     * panel, so edits to views reach all of them.
     */
    protected ViewTreeModel viewTreeModel = null;
    protected JScrollPane topScrollPane = null;
    /**
     * A single modal dialog, reused for every view edit.
     */
    protected ViewEditDialog viewEditDialog = null;

    static LogTabbedPane logTabbedPane = LogTabbedPane.getInstance();
    /**
     * View whose services were last placed in the lookup scroll pane; null after the root is
     * selected; compared by reference in handleViewTreeEvent.
     */
    private ViewData currentSelectedViewData;
    /**
     * Forces the next view or service selection to rebuild the service list even when the view is
     * unchanged; true at start and after setActivated, cleared after a rebuild.
     */
    private boolean needsRefresh=true;
    
    /**
     * Chooses the icon, tooltip and text colour of each node from the type of its user object.
     */
    protected class MyRenderer extends DefaultTreeCellRenderer 
    {
        public MyRenderer() 
        {
            
        }
        
        public Component getTreeCellRendererComponent(JTree tree, Object value,
                                                      boolean sel, boolean expanded, boolean leaf, int row,
                                                      boolean hasFocus) 
        {
            
            // The super call runs first because it resets text, icon and colours to the default
            // look, which the branches below then override.
            super.getTreeCellRendererComponent(tree, value, sel,
                                               expanded, leaf, row, hasFocus);
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
            if (node.getUserObject() instanceof ServiceNodeObject) 
            {
                ServiceItem item = ((ServiceNodeObject)node.getUserObject()).getServiceItem();
                // The HTML tooltip shows the proxy's class name and the service ID on two lines.
                setToolTipText("<html>" 
                          + "<strong>Proxy class:</strong>"
                          + " " + item.service.getClass().getName() 
                          + "<p>" + "<strong>Service ID:</strong> " + item.serviceID.toString() 
                          + "</html>");

                // The icon depends on whether BrowserUtil reports a service UI for the item.
                if (BrowserUtil.hasUI(item))
                {
                    setIcon(BrowserIcons.UIIcon);
                }
                else
                    setIcon(BrowserIcons.BulletIcon);
                // Untrusted services are drawn red; there is no else branch, so trusted ones keep
                // the colour set by the super call.
                if(!((ServiceNodeObject)node.getUserObject()).isTrusted())
                    setForeground(Color.RED);
            }
            else if (node.getUserObject() instanceof ViewData) 
            {
                // The renderer component is reused for every cell, so the tooltip of a previously
                // rendered service must be cleared here.
                setToolTipText(null);
                setIcon(BrowserIcons.FilterIcon);
                // Views that are not available are greyed out; available ones are drawn black.
                if(((ViewData)node.getUserObject()).isAvailable())
                    setForeground(Color.BLACK);
                else
                    setForeground(Color.LIGHT_GRAY);
                
            }
            else
            { 
               // Other nodes, such as the root, keep the default icon and colour.
               setToolTipText(null);
            } 
            return this;
        }
    }
    
    /**
     * Context menu for a service node; setServiceObject must be called before show so that the
     * items match that service.
     */
    public class ServiceListPopup
    extends JPopupMenu
    implements ActionListener, PopupMenuListener
    {
	    protected JMenuItem infoItem;
	    /**
	     * Holds one submenu for each UI role: main, about and admin.
	     */
	    protected JMenu submenu  = new JMenu("Service UI");
	    protected JMenu mainUI;   
	    protected JMenu aboutUI;
	    protected JMenu adminUI;   
	    protected JMenuItem adminItem;
	    protected JMenuItem discardItem;
	    protected JMenuItem unicastItem;
	    protected ServiceItem item;
	    protected ServiceNodeObject object;
	    
	    /**
	     * Each fixed item uses this popup as its listener and carries an action command that
	     * actionPerformed forwards unchanged.
	     */
	    public ServiceListPopup()
	    {
		    // Create the menu items
		    // All of these items' availability depends on the choice.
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
		    
		    addPopupMenuListener(this);
		    
		    setOpaque(true);
		    setLightWeightPopupEnabled(true);
	    }
	    
	    /**
	     * For each UI role, enables the submenu only when mainFrame reports that role and fills it
	     * with one item per toolkit. Each item's command is role plus '#' plus toolkit; for
	     * example "showMainUI#javax.swing", which ServiceMenuActionPerformed splits again.
	     */
	    public void setServiceObject(ServiceNodeObject object)
	    {
		    this.object  = object;
		    item = object.getServiceItem();
		    try {
			    
			    infoItem.setEnabled(true);
			    
			    if (mainFrame.hasUI(item, "net.jini.lookup.ui.MainUI"))
			    {
				    mainUI.setEnabled(true);
				    // removeAll is needed because the popup is reused, and items from the
				    // previously shown service would otherwise remain.
				    mainUI.removeAll();
				    String[] toolkits = mainFrame.getUIToolkits(item, 
														"net.jini.lookup.ui.MainUI");
				    JMenuItem[] items = new JMenuItem[toolkits.length];
				    for (int i = 0 ; i < items.length ; i++)
				    {
					    items[i]= new JMenuItem(toolkits[i]);
					    items[i].addActionListener(this);
					    items[i].setActionCommand("showMainUI#" + toolkits[i]);
					    mainUI.add(items[i]);
				    }
			    }
			    else 
			    {
				    mainUI.setEnabled(false);
				    mainUI.removeAll();
			    }
			    if (mainFrame.hasUI(item, "net.jini.lookup.ui.AboutUI"))
			    {
				    aboutUI.setEnabled(true);
				    aboutUI.removeAll();
				    String[] toolkits = mainFrame.getUIToolkits(item, 
														"net.jini.lookup.ui.AboutUI");
				    JMenuItem[] items = new JMenuItem[toolkits.length];
				    for (int i = 0 ; i < items.length ; i++)
				    {
					    items[i]= new JMenuItem(toolkits[i]);
					    items[i].addActionListener(this);
					    items[i].setActionCommand("showAboutUI#" + toolkits[i]);
					    aboutUI.add(items[i]);
				    }				    
			    }
			    else 
			    {
				    aboutUI.setEnabled(false);
				    aboutUI.removeAll();
			    }
			    
			    if (mainFrame.hasUI(item, "net.jini.lookup.ui.AdminUI"))
			    {
				    adminUI.setEnabled(true);
				    adminUI.removeAll();
				    String[] toolkits = mainFrame.getUIToolkits(item, 
														"net.jini.lookup.ui.AdminUI");
				    JMenuItem[] items = new JMenuItem[toolkits.length];
				    for (int i = 0 ; i < items.length ; i++)
				    {
					    items[i]= new JMenuItem(toolkits[i]);
					    items[i].addActionListener(this);
					    items[i].setActionCommand("showAdminUI#" + toolkits[i]);
					    adminUI.add(items[i]);
				    }				    
			    }
			    else 
			    {
				    adminUI.setEnabled(false);
				    adminUI.removeAll();
			    }
			    // The admin item starts disabled and is enabled only when isJoinAdministrable
			    // returns true; an AccessControlException leaves it disabled.
			    adminItem.setEnabled(false);
				try
				{
					if (mainFrame.isJoinAdministrable(item))
					    adminItem.setEnabled(true);
				}
				    catch(AccessControlException e)
				{
					// not joinadministrable, leave adminItem disabled
				}
				
			    // Unicast is offered only for lookup services, because its handler casts the proxy
			    // to ServiceRegistrar.
			    if (item.service instanceof ServiceRegistrar)
			    {

				    unicastItem.setEnabled(true);
			    }
			    else 
			    {
				    unicastItem.setEnabled(false);
			    }
		    } 
		    catch (RemoteException ex)
		    {
			    // On a RemoteException during any of the checks above, every item except Show Info
			    // ends up disabled.
			    mainUI.setEnabled(false);
			    aboutUI.setEnabled(false);
			    adminUI.setEnabled(false);
			    adminItem.setEnabled(false);
			    unicastItem.setEnabled(false);
		    }
		    
	    }
	    
	    public void actionPerformed(ActionEvent ev) 
	    {
		    // Forwards the command together with the service stored by setServiceObject.
		    ViewTreePanel.this.ServiceMenuActionPerformed(ev, object);
	    }
	    
	    public void popupMenuWillBecomeVisible(PopupMenuEvent ev) 
	    {
	    }
	    
	    public void popupMenuWillBecomeInvisible(PopupMenuEvent ev) 
	    {
	    }
	    
	    public void popupMenuCanceled(PopupMenuEvent ev) 
	    {
	    }
	    
	}
    
    /**
     * Context menu for view nodes and for empty space. New View is always enabled; Edit and Remove
     * need a view.
     */
    public class ViewDataPopup
    extends JPopupMenu
    implements ActionListener, PopupMenuListener
    {
	    protected JMenuItem addItem;
	    protected JMenuItem editItem;
	    protected JMenuItem removeItem;
	    protected ViewData object;
	    
	    public ViewDataPopup()
	    {
		    addItem = new JMenuItem("New View...");
		    addItem.setActionCommand("newView");
		    addItem.addActionListener(this);
		    add(addItem);
		    
		    editItem = new JMenuItem("Edit View...");
		    editItem.setActionCommand("editView");
		    editItem.addActionListener(this);
		    add(editItem);
		    
		    removeItem = new JMenuItem("Remove View...");
		    removeItem.setActionCommand("removeView");
		    removeItem.addActionListener(this);
		    add(removeItem);
		    
		    addPopupMenuListener(this);
		    
		    setOpaque(true);
		    setLightWeightPopupEnabled(true);
	    }
	    
	    public void setViewData(ViewData object)
	    {
		    this.object  = object;
		    // A null view means the popup was opened away from a view node.
		    if(object == null) 
		    {
			    editItem.setEnabled(false);
			    removeItem.setEnabled(false);
		    } 
		    else 
		    {
			    editItem.setEnabled(true);
			    removeItem.setEnabled(true);
		    }
	    }
	    
	    public void actionPerformed(ActionEvent ev) 
	    {
		    ViewTreePanel.this.ViewMenuActionPerformed(ev, object);
	    }
	    
	    public void popupMenuWillBecomeVisible(PopupMenuEvent ev) 
	    {
	    }
	    
	    public void popupMenuWillBecomeInvisible(PopupMenuEvent ev) 
	    {
	    }
	    
	    public void popupMenuCanceled(PopupMenuEvent ev) 
	    {
	    }
	}
    
    /**
     * Mouse handling for the icon list. It keeps the inherited press and release popup logic
     * through its own getTargetObject, but replaces the tree-based click handling.
     */
    class ViewListMouseAdapter extends ViewMouseAdapter
    {
	    /**
	    * Invoked when the mouse has been clicked on a component.
	    */
	    public void mouseClicked(MouseEvent ev)
	    {
		    // only handle left mouse button
		    if (ev.getButton() != MouseEvent.BUTTON1) return;
		    
		    JList list = (JList)ev.getSource();
		    // The icon list model yields ServiceIconListItem values; nothing is done when nothing
		    // is selected.
		    ServiceIconListItem selected = (ServiceIconListItem)list.getSelectedValue(); 
		    
		    if (selected == null) return;
		    
		    // A double click launches the MainUI with the first reported toolkit, or with a null
		    // toolkit when none is reported.
		    if (ev.getClickCount() == 2)
		    {
			    String[] toolkits = mainFrame.getUIToolkits(selected.getServiceItem(), 
													"net.jini.lookup.ui.MainUI");
			    String toolkit = null;
			    
			    if (toolkits.length > 0)
				    toolkit = toolkits[0];
			    
			    mainFrame.initUI(selected.getServiceItem(), 
							 "net.jini.lookup.ui.MainUI",toolkit);
		    }
		    else
		    {
			    // A single click sets the main frame's authentication service when the proxy is an
			    // AuthenticationService, and clears it otherwise.
			    if (selected.getServiceItem().service instanceof AuthenticationService) 
			    {
				    mainFrame.setAuthenticationService(selected.getServiceItem());
			    } 
			    else 
			    {
				    mainFrame.setAuthenticationService(null);
			    }
		    }
	    }
	    
	    /**
	     * Uses the list's current selection rather than the item under the pointer; the inherited
	     * popup handlers call this.
	     */
	    protected Object getTargetObject(MouseEvent ev) 
	    {
		    JList source = (JList)ev.getSource();
		    return (ServiceNodeObject)source.getSelectedValue();
	    }
    }
    
    /**
     * Mouse handling for the tree. Each instance owns one popup of each kind and reuses them on
     * every trigger.
     */
    class ViewMouseAdapter  extends MouseAdapter
    {
	    ServiceListPopup servicePopup;
	    ViewDataPopup viewPopup;
	    Object pressedTarget;
	    TreePath oldPath;
	    
	    public ViewMouseAdapter()
	    {
		    servicePopup = new ServiceListPopup();
		    viewPopup = new ViewDataPopup();
		    pressedTarget = null;
		    oldPath = null;
	    }
	    
	    /**
	     * A single left click updates the right-hand side and scrolls the node into view; a double
	     * click on a service launches its MainUI.
	     */
	    public void mouseClicked(MouseEvent ev)
	    {
		    // this method is called after mousePressed or mouseReleased
		    JTree tree = (JTree)ev.getSource();
		    TreePath path = tree.getPathForLocation(ev.getX(), 
										ev.getY());
		    if (path == null) return;
		    
		    DefaultMutableTreeNode node = 
			    (DefaultMutableTreeNode)path.getLastPathComponent();
		    // Only the left button is handled here; popups are handled in mousePressed and
		    // mouseReleased.
		    if (ev.getButton() != MouseEvent.BUTTON1) return;
		    
		    if (ev.getClickCount() < 2)
		    {
			    handleViewTreeEvent(node);				
			    
			    tree.scrollPathToVisible(path);
		    }
		    else 
		    {
			    if (node.getUserObject() instanceof ServiceNodeObject)
			    {
				    ServiceNodeObject object = (ServiceNodeObject)node.getUserObject();
				    String[] toolkits = mainFrame.getUIToolkits(object.getServiceItem(), 
														"net.jini.lookup.ui.MainUI");
				    String toolkit = null;
				    
				    if (toolkits.length > 0)
					    toolkit = toolkits[0];
				    
				    mainFrame.initUI(object.getServiceItem(), 
								 "net.jini.lookup.ui.MainUI", toolkit);
			    }
		    }
	    }	
	    
	    /**
	     * Both press and release check isPopupTrigger, because Swing platforms differ on which of
	     * the two events is the trigger.
	     */
	    public void mousePressed(MouseEvent ev)
	    {
		    Object target = getTargetObject(ev);
		    
		    if (ev.isPopupTrigger())
		    {
			    if (target instanceof ServiceNodeObject)
			    {
				    servicePopup.setServiceObject((ServiceNodeObject)target);
				    servicePopup.show(ev.getComponent(), ev.getX(), 
									  ev.getY());
			    }
			    else if (target instanceof ViewData)
			    {
				    viewPopup.setViewData((ViewData)target);
				    viewPopup.show(ev.getComponent(), ev.getX(),
								   ev.getY());
			    }
			    else 
			    {
				    // Any other target, such as the root or empty space, opens the view popup with
				    // only New View enabled.
				    viewPopup.setViewData(null);
				    viewPopup.show(ev.getComponent(), 
							   ev.getX(), ev.getY());
			    }	   
		    }
	    }
	    
	    /**
	    * Invoked when a mouse button has been released on a component.
	    */
	    public void mouseReleased(MouseEvent ev)
	    {
		    // Same dispatch as mousePressed, for platforms that raise the popup trigger on
		    // release.
		    Object target = getTargetObject(ev);
		    
		    if (ev.isPopupTrigger())
		    {
			    if (target instanceof ServiceNodeObject)
			    {
				    servicePopup.setServiceObject((ServiceNodeObject)target);
				    servicePopup.show(ev.getComponent(), ev.getX(), 
									  ev.getY());
			    }
			    else if (target instanceof ViewData)
			    {
				    viewPopup.setViewData((ViewData)target);
				    viewPopup.show(ev.getComponent(), ev.getX(),
								   ev.getY());
			    }
			    else 
			    {
				    viewPopup.setViewData(null);
				    viewPopup.show(ev.getComponent(), 
							   ev.getX(), ev.getY());
			    }
		    }		
	    }
	    
	    /**
	     * Returns the user object of the node under the pointer when it is a service or a view,
	     * and null for other nodes or empty space.
	     */
	    protected Object getTargetObject(MouseEvent ev)
	    {
		    JTree tree = (JTree)ev.getSource();
		    TreePath path = tree.getPathForLocation(ev.getX(), 
										ev.getY());
		    
		    if (path != null)
		    {	DefaultMutableTreeNode node = 
			    (DefaultMutableTreeNode)path.getLastPathComponent();
			    if (node.getUserObject() instanceof ServiceNodeObject)
				    return (ServiceNodeObject)node.getUserObject();
			    else if (node.getUserObject() instanceof ViewData)
				    return (ViewData)node.getUserObject();
			    else 
				    return null;
		    }
		    else 
			    return null;
	    }	
    }

    /**
     * Table of the services in one view. Rows are re-read from the tree model, and any tree model
     * event makes the table re-read everything.
     */
    class ViewTableModel extends AbstractTableModel 
    implements TreeModelListener
    {
	    protected ViewTreeModel treeModel;
	    /**
	     * Replaced on every getRowCount call; the getters below index into it by row, so they see
	     * the list from the last row count.
	     */
	    protected ArrayList objectList = null;
	    protected ViewData viewdata = null;
	    
	    public ViewTableModel(ViewTreeModel treeModel, ViewData viewdata) 
	    {
		    this.treeModel = treeModel;
		    this.viewdata = viewdata;
		    // Registers with the shared tree model so that changes to the tree refresh this table.
		    treeModel.addTreeModelListener(this);
		    objectList =  treeModel.getServiceNodeList(viewdata);
	    }
	    
	    public int getRowCount() 
	    {
		    // The list is fetched again on each call so that the row count follows changes in the
		    // model.
		    objectList = treeModel.getServiceNodeList(viewdata);
		    return objectList.size();
	    }
	    
	    /**
	     * Uses the name of the first ServiceInfo entry, or the text "null" if that name is null.
	     * Otherwise it uses the proxy's short class name; for example "a.b.FooProxy" gives
	     * "FooProxy", and a name without a dot is kept whole. A null item gives "processing".
	     */
	    protected String getName(int row)
	    {
		    ServiceNodeObject object = (ServiceNodeObject)objectList.get(row);
		    ServiceItem item = object.getServiceItem();
		    
		    if (item != null)
		    {
			    // find the entry describing the name
			    Entry[] entries = item.attributeSets;
			    
			    // Only the first ServiceInfo entry is read; the name, manufacturer and version
			    // getters all follow this rule.
			    for (int i = 0; i < entries.length; i++)
			    {
				    if (entries[i] instanceof ServiceInfo)
				    {
					    String name = ((ServiceInfo)entries[i]).name;
					    if (name == null) return "null";
					    else return name;
				    }
			    }
			    String fullName = item.service.getClass().getName();
			    int lastDot = fullName.lastIndexOf('.');
			    String shortName = (lastDot == -1 ? 
						fullName : fullName.substring(lastDot + 1));
			    return shortName;
		    }
		    
		    return "processing";
	    }
	    
	    /**
	     * Same lookup for the manufacturer, but returns "n/a" instead of a class name when there
	     * is no ServiceInfo entry.
	     */
	    protected String getManufacturer(int row)
	    {
		    ServiceNodeObject object = (ServiceNodeObject)objectList.get(row);
		    ServiceItem item = object.getServiceItem();
		    
		    if (item != null) 
		    {
			    // find the entry describing the manufacturer
			    Entry[] entries = item.attributeSets;
			    
			    for (int i = 0; i < entries.length; i++)
			    {
				    if (entries[i] instanceof ServiceInfo)
				    {
					    String value = ((ServiceInfo)entries[i]).manufacturer;
					    if (value == null) return "null";
					    else return value;
				    }
			    }
			    return "n/a";
		    }
		    
		    return "processing";
	    }
	    
	    
	    /**
	     * Same lookup for the version, with "n/a" when there is no ServiceInfo entry.
	     */
	    protected String getVersion(int row)
	    {
		    ServiceNodeObject object = (ServiceNodeObject)objectList.get(row);
		    ServiceItem item = object.getServiceItem();
		    
		    if (item != null) 
		    {
			    // find the exact entry describing the version
			    Entry[] entries = item.attributeSets;
			    
			    for (int i = 0; i < entries.length; i++)
			    {
				    if (entries[i] instanceof ServiceInfo)
				    {
					    String value = ((ServiceInfo)entries[i]).version;
					    if (value == null) return "null";
					    else return value;
				    }
			    }
			    return "n/a";
		    }
		    return "processing";
	    }
	    
	    /**
	     * Returns the ServiceID object itself, so the table shows its string form.
	     */
	    protected Object getServiceID(int row)
	    {
		    ServiceNodeObject object = (ServiceNodeObject)objectList.get(row);
		    ServiceItem item = object.getServiceItem();
		    
		    if (item != null)
		    {
			    return item.serviceID;
		    }
		    return "processing";
	    }
	    
	    /**
	     * Every tree event, even one in another view, fires a whole-table change, so JTable
	     * re-reads all rows.
	     */
	    public synchronized void treeNodesChanged(TreeModelEvent e) 
	    {
		    fireTableChanged(new TableModelEvent(this));
	    }
	    
	    public synchronized void treeNodesInserted(TreeModelEvent e) 
	    {
		    fireTableChanged(new TableModelEvent(this));
	    }
	    
	    public synchronized void treeNodesRemoved(TreeModelEvent e) 
	    {
		    fireTableChanged(new TableModelEvent(this));
	    }
	    
	    public synchronized void treeStructureChanged(TreeModelEvent e) 
	    {
		    fireTableChanged(new TableModelEvent(this));
	    }
	    
	    /**
	     * The column order here must match the switches in getColumnName and getValueAt.
	     */
	    public int getColumnCount()
	    {
		    // 0 - String name
		    // 1 - String manufacturer
		    // 2 - String version
		    // 3 - ServiceID
		    // 4 - country
		    // 5 - locality (town)
		    return 6;
	    }
	    
	    public String getColumnName(int column) 
	    {
		    switch (column) 
		    {
			    case 0: return "Name";
			    case 1: return "Manufacturer";
			    case 2: return "Version";
			    case 3: return "Service ID";
			    case 4: return "Country";
			    case 5: return "Locality";
			    default: return "n/a";
		    }
	    }
	    
	    /**
	     * Dispatches by column to the getters; unknown columns show "n/a".
	     */
	    public Object getValueAt(int row, int column) 
	    {
		    switch (column) 
		    {
			    case 0: return getName(row);
			    case 1: return getManufacturer(row);
			    case 2: return getVersion(row);
			    case 3: return getServiceID(row);
			    case 4: return getCountry(row);
			    case 5: return getLocality(row);
			    default: return "n/a";
		    }
	    }	
	    
	    /**
	     * Country from the first ServiceLocation entry. It returns "n/a" both when there is no
	     * such entry and when the item is null, unlike the other getters, which return
	     * "processing".
	     */
	    protected String getCountry(int row)
	    {
		    ServiceNodeObject object = (ServiceNodeObject)objectList.get(row);
		    ServiceItem item = object.getServiceItem();
		    
		    if (item != null)
		    {
			    Entry[] entries = item.attributeSets;
			    
			    for (int i = 0; i < entries.length; i++)
			    {
				    if (entries[i] instanceof ServiceLocation)
				    {
					    return ((ServiceLocation)entries[i]).country;
				    }
			    }
			    return "n/a";
		    }
		    return "n/a";
	    }
	    
	    /**
	     * Locality from the first ServiceLocation entry, with the same "n/a" rules as getCountry.
	     */
	    protected String getLocality(int row)
	    {
		    ServiceNodeObject object = (ServiceNodeObject)objectList.get(row);
		    ServiceItem item = object.getServiceItem();
		    
		    if (item != null)
		    {
			    Entry[] entries = item.attributeSets;
			    
			    for (int i = 0; i < entries.length; i++)
			    {
				    if (entries[i] instanceof ServiceLocation)
				    {
					    return ((ServiceLocation)entries[i]).locality;
				    }
			    }
			    return "n/a";
		    }
		    return "n/a";
	    }
    }
    
    /**
     * jbInit must run first because it creates viewTree. The root-handle setting made there is
     * then switched off. Row 0 is selected only as a selection; nothing is shown on the right
     * until a click or setActivated.
     */
    public ViewTreePanel(MainFrame mainFrame, TrustChecker trustChecker, GapAccessModule gapAccessModule) 
    {
        this.mainFrame = mainFrame;
        viewTreeModel = new ViewTreeModel(trustChecker, gapAccessModule);
        
        viewEditDialog = new ViewEditDialog();
        viewEditDialog.setModal(true);
        viewEditDialog.setSize(600,400);
        
        jbInit();
        //Render first node...
        viewTree.setShowsRootHandles(false);
        viewTree.setSelectionInterval(0, 0);
        
        // Registration with the shared ToolTipManager is needed for the renderer's tooltips to
        // appear.
        ToolTipManager.sharedInstance().registerComponent(viewTree);
        viewTree.addMouseListener(new ViewMouseAdapter());
        
    }
    
    /**
     * Builds a single-selection, non-editable tree with the custom renderer, inside a scroll pane
     * that fills the panel through GridBag weights of 1.0.
     */
    private void jbInit() 
    {
        viewTree = new JTree(viewTreeModel);
        // The panel listens to its own model so that inserted nodes get expanded.
        viewTreeModel.addTreeModelListener(this);
        viewTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        
        DefaultTreeCellRenderer renderer = new MyRenderer();
        
        viewTree.setCellRenderer(renderer);
        viewTree.setShowsRootHandles(true);
        viewTree.setEditable(false);
        topScrollPane = new JScrollPane(viewTree);
        
        setLayout(new GridBagLayout());
	    this.setSize(100, 400);
        
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.weighty = 1.0;
        
        this.add(topScrollPane, gridBagConstraints1);
        
    }
    
    /**
     * Builds a horizontally wrapping icon list over the view's services. A visible row count of -1
     * lets the wrap follow the available width, and the list's own mouse adapter handles clicks
     * and popups.
     */
    private JList createServiceIconList(ViewData viewdata)
    {
	    
	    JList result = new JList(new ViewIconListModel(viewTreeModel, viewdata));
	    result.setCellRenderer(new ServiceIconListItemRenderer());
	    result.setSelectionBackground(java.awt.Color.lightGray);
	    result.setLayoutOrientation(JList.HORIZONTAL_WRAP);
	    result.setVisibleRowCount(-1);
	    result.setMaximumSize(new Dimension(600,600));    
	    result.addMouseListener(new ViewListMouseAdapter());
	    result.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	    return result;
    } 
    /**
     * Rebuilds the lookup pane for currentSelectedViewData according to mainFrame.getViewType(),
     * then shows that pane on the right.
     */
    void setViewType(int viewType)
    {
	    // 1 - icon view, otherwise table view
	    if(mainFrame.getViewType() == MainFrame.ICON_VIEW) 
	    {
		    mainFrame.getLookupTableScrollPane().setViewportView(createServiceIconList(currentSelectedViewData));
	    } 
	    else 
	    {
		    mainFrame.getLookupTableScrollPane().setViewportView(new JTable(new ViewTableModel(viewTreeModel, currentSelectedViewData)));		
	    }
	    mainFrame.getMainSplitPane().setRightComponent(mainFrame.getLookupTableScrollPane());
    }
    
    /**
     * Forces a rebuild and replays the current selection. With nothing selected, node is null and
     * handleViewTreeEvent only restores the divider positions.
     */
    void setActivated()
    {
	    needsRefresh=true;
	    DefaultMutableTreeNode node = (DefaultMutableTreeNode)viewTree.getLastSelectedPathComponent();
	    handleViewTreeEvent(node);
    }
    
    /**
     * Handles three cases. The root shows a list in the service table pane, an empty attribute
     * panel and no current view. A view node, or a service node, shows its view's list in the
     * lookup pane, rebuilding it only when needed. A service node also gets an attribute panel.
     */
    private void handleViewTreeEvent(DefaultMutableTreeNode node)
    {
    	// Divider positions are saved first because swapping the right-hand components can move
    	// them; they are restored at the end.
    	int mainloc=mainFrame.getMainSplitPane().getDividerLocation();
    	int treeloc=mainFrame.getTreeSplitPane().getDividerLocation();
    	
    	if(node!=null && node.getParent()==null) 
	    {
	    	// View list
	    	ViewData viewdata=null;
		    // If the root's user object is not a ViewData, viewdata stays null and that null is
		    // passed on to the list or table model.
		    if (node.getUserObject() instanceof ViewData) 
		    {
			    viewdata=(ViewData)node.getUserObject();  
		    }
		    
		    if(mainFrame.getViewType() == MainFrame.ICON_VIEW) 
		    {
			    mainFrame.getServiceTableScrollPane().setViewportView(createServiceIconList(viewdata));
		    } 
		    else 
		    {
			    ViewTableModel vtm = new ViewTableModel(viewTreeModel, viewdata);
			    JTable tbl = new JTable(vtm);
			    mainFrame.getServiceTableScrollPane().setViewportView(tbl);
		    }
		    
		    mainFrame.getMainSplitPane().setRightComponent(mainFrame.getServiceTableScrollPane());
		    mainFrame.getTreeSplitPane().setRightComponent(mainFrame.getEmptyAttrPanel());
		    currentSelectedViewData = null;
	    } 
	    else if(node!=null && (node.getUserObject() instanceof ViewTreeModel.ServiceObject  || node.getLevel()==1))
	    {
	    	ViewData viewdata;
	    	// A view node supplies its own ViewData; a service node supplies its parent's, so
	    	// service nodes must sit directly under a view.
	    	if(node.getLevel()==1)
	    	{
	    		viewdata=(ViewData)node.getUserObject();
	    	}
	    	else
	    	{
	    		viewdata=(ViewData)((DefaultMutableTreeNode)node.getParent()).getUserObject();
	    	}

	    	// Reference comparison: clicking two services of the same view rebuilds the list only
	    	// for the first click, unless needsRefresh is set.
	    	if(needsRefresh || viewdata!=currentSelectedViewData)
	    	{
			    if(mainFrame.getViewType() == MainFrame.ICON_VIEW)
			    {
				    mainFrame.getLookupTableScrollPane().setViewportView(createServiceIconList(viewdata));
			    } else
			    {
				    mainFrame.getLookupTableScrollPane().setViewportView(new JTable(new ViewTableModel(viewTreeModel, viewdata)));
			    }
			
			    mainFrame.getMainSplitPane().setRightComponent(mainFrame.getLookupTableScrollPane());
			    needsRefresh=false;
	    	}
	    	
	    	if (node.getUserObject() instanceof ViewTreeModel.ServiceObject) 
	    	{
	    		ServiceNodeObject object =(ServiceNodeObject)node.getUserObject();
	    		ServiceItem item = object.getServiceItem();    		
	    		// Attribute panels are cached per service object in the main frame's map. The
	    		// first visit creates one, and later visits call refreshPanel on the cached panel.
	    		AttributeTreePanel attrPanel =
	    			(AttributeTreePanel)mainFrame.getAttributePanelsByServiceItems().get(object);
	    		
	    		if (attrPanel == null) 
	    		{
	    			attrPanel = new AttributeTreePanel(item);
	    			mainFrame.getAttributePanelsByServiceItems().put(object, attrPanel);
	    		} 
	    		else 
	    		{
	    			attrPanel.refreshPanel();
	    		}
	    		
	    		mainFrame.getTreeSplitPane().setRightComponent(attrPanel);
	    		
	    		// Same authentication rule as a single click in the icon list.
	    		if (item.service instanceof AuthenticationService) 
	    		{
				    mainFrame.setAuthenticationService(item);
	    		} 
	    		else 
	    		{
				    mainFrame.setAuthenticationService(null);
	    		}
		    
	    	} 
	    	else
	    	{
			    // A view node has no attributes, so the empty attribute panel is shown.
			    mainFrame.getTreeSplitPane().setRightComponent(mainFrame.getEmptyAttrPanel());
	    	}
		    
	    	currentSelectedViewData=viewdata;
		    	
	    }
	    
	    // Restores the positions saved at the start, whichever branch ran.
	    mainFrame.getMainSplitPane().setDividerLocation(mainloc);
	    mainFrame.getTreeSplitPane().setDividerLocation(treeloc);
	    
    }
    
    
    /**
     * Handles the view popup. New View asks for a name: cancel returns null and stops, and an
     * empty name gets a warning. Otherwise an OR view is added and this method is called again
     * with "editView", so the new view opens straight in the editor.
     */
    private void ViewMenuActionPerformed(ActionEvent ev, ViewData viewData)
    {
        String command = ev.getActionCommand();
        
        if (command.equals("newView")) 
        {
            String description = JOptionPane.showInputDialog(
                this, "Enter the name of the view:", "Create new view", 
                JOptionPane.QUESTION_MESSAGE);
            
            if(description == null) 
            {
                return;
            }
            
            if(description.length() == 0) 
            {
                JOptionPane.showMessageDialog(
                    this, "This name is not valid!", "Invalid view name", 
                    JOptionPane.WARNING_MESSAGE);
                
                return;
            }
            
            // The new view is created with ViewData.OR and gets the entered name as its
            // description.
            ViewData vd = new ViewData(ViewData.OR);
                        
            vd.setDescription(description);
                        
            viewTreeModel.addView(vd);
            
            // The event is rebuilt to change only the command; its id is kept and this panel is
            // its source.
            ev = new ActionEvent(this, ev.getID(), "editView");
            
            ViewMenuActionPerformed(ev, vd);
            
        }
        else if(command.equals("editView")) 
        {
            // The model knows which view is being edited while the modal dialog is open.
            // setVisible blocks until the dialog closes, after which the mark is cleared and
            // viewChanged notifies listeners.
            viewEditDialog.setViewData(viewData);
            viewTreeModel.setEditedViewData(viewData);
            
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            
            // Centres the dialog over the main frame. For example, a frame at x=100 that is 1000
            // wide and a dialog 600 wide give x = 100 + 200 = 300.
            int x = (int)mainFrame.getLocation().getX() + (mainFrame.getWidth()  - viewEditDialog.getWidth() ) / 2;
            int y = (int)mainFrame.getLocation().getY() + (mainFrame.getHeight() - viewEditDialog.getHeight()) / 2; 
            
            // Applies only when the computed corner lies beyond the screen; it moves the dialog so
            // its far edge meets the screen edge. For example, a 1920 wide screen and x=2000 give
            // 1320.
            if(x > screenSize.width ) x = screenSize.width  - viewEditDialog.getWidth();
            if(y > screenSize.height) y = screenSize.height - viewEditDialog.getHeight();
            
            viewEditDialog.setLocation(x, y);
            
            viewEditDialog.setVisible(true);
            
            viewTreeModel.setEditedViewData(null);
            
            viewTreeModel.viewChanged(viewData);
        }
        else if(command.equals("removeView")) 
        {
            // The view is removed only after a Yes in the confirmation dialog.
            if(JOptionPane.showConfirmDialog(this, "Do you really want to delete view " + viewData.getDescription(), "Remove view", javax.swing.JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) 
            {
                viewTreeModel.removeView(viewData);
            }
        }        
    }
    
    /**
     * Dispatches service popup commands for the given service; UI commands carry the toolkit after
     * '#'.
     */
    protected void ServiceMenuActionPerformed(ActionEvent ev, 
								  ServiceNodeObject object)
    {
	    String command = ev.getActionCommand();
	    ServiceItem item = object.getServiceItem();
	    if (command.equals("showInfo"))
	    {
		    // Builds an info text with the service ID, the proxy class and its interfaces, the
		    // superclass and its interfaces when that superclass is not Object, and the unicast
		    // locator for lookup services.
		    Class[] infs = MainFrame.getInterfaces(item.service.getClass());
		    Class parent = item.service.getClass().getSuperclass();
		    Class[] parentinfs = null;
		    StringBuffer msg = new StringBuffer();
		    boolean hasInterestingParent = false;
		    
		    // getSuperclass can return null, and Object is skipped as uninteresting; in both cases
		    // no superclass section is written.
		    if (parent != null && !parent.getName().equals("java.lang.Object"))
		    {
			    parentinfs = parent.getInterfaces();
			    hasInterestingParent = true;
		    }
		    
		    msg.append("ServiceID: " 
					   + item.serviceID + "\n");
		    msg.append("Proxy Instance: " 
					   + item.service.getClass().getName() + "\n");
		    
		    // The heading is singular for exactly one interface and plural otherwise, including
		    // zero.
		    if (infs.length == 1)
			    msg.append("Implemented Interface:\n");
		    else
			    msg.append("Implemented Interfaces:\n");
		    for (int i = 0 ; i < infs.length ; i++)
		    {
			    msg.append(" - " + infs[i].getName() + "\n");
		    }
		    
		    if (hasInterestingParent)
		    {
			    msg.append("Superclass: " + parent.getName() + "\n");
			    if (parentinfs.length == 1)
				    msg.append("Superclass Interface:\n");
			    else
				    msg.append("Superclass Interfaces:\n");
			    for (int i = 0 ; i < parentinfs.length ; i++)
			    {
				    // Superclass interfaces are listed without the " - " prefix used for the
				    // proxy's own interfaces.
				    msg.append(parentinfs[i].getName() + "\n");
			    }
		    }
		    if (item.service instanceof ServiceRegistrar)
		    {
			    try
			    {
				    msg.append("Unicast address: " 
							   + ((ServiceRegistrar)item.service).getLocator().toString() 
							   + "\n");
			    }
				    catch(RemoteException ex)
			    {
				    // A failed remote locator lookup still shows the line, with "n/a".
				    msg.append("Unicast address: n/a\n");
			    }
		    }
		    JOptionPane.showMessageDialog(mainFrame, msg.toString(),
							  "ServiceItem Information", 
							  JOptionPane.INFORMATION_MESSAGE);
	    }
	    else if (command.startsWith("showMainUI"))
	    {	
		    // Split with limit 2, so a toolkit name containing '#' stays whole;
		    // "showAdminUI#javax.swing" gives "javax.swing".
		    String toolkit = command.split("#", 2)[1];
		    mainFrame.initUI(item, "net.jini.lookup.ui.MainUI", toolkit);
	    } 
	    else if (command.startsWith("showAboutUI"))
	    {
		    String toolkit = command.split("#", 2)[1];
		    mainFrame.initUI(item, "net.jini.lookup.ui.AboutUI", toolkit);
	    }
	    else if (command.startsWith("showAdminUI"))
	    {
		    String toolkit = command.split("#", 2)[1];
		    mainFrame.initUI(item, "net.jini.lookup.ui.AdminUI", toolkit);
	    }
	    else if (command.equals("adminService"))
	    {
		    (new ServiceAdminDialog(object, mainFrame, false)).show();
	    }
	    else if (command.equals("discardService"))
	    {
		    // Discarding is delegated to the service node object.
		    object.discard();
	    }
	    else if (command.equals("unicastService"))
	    {
		    String msg = null;
		    
		    try
		    {		
			    // The registrar's locator string is shown in the locator combo box's editor and
			    // then followed by the main frame.
			    String uniAddress  = ((ServiceRegistrar)item.service).
				    getLocator().toString();
			    mainFrame.getLocatorComboBox().getEditor().setItem(uniAddress);
			    mainFrame.followLocator(uniAddress);
		    }
		    catch (RemoteException ex)
		    {
			    // A RemoteException from the locator lookup is reported in an error dialog, and
			    // nothing is followed.
			    JOptionPane.showMessageDialog(this, 
								  "Remote Exception: " + ex.getMessage(),
								  "Unicast Discovery", 
								  JOptionPane.ERROR_MESSAGE);			
		    }
	    }
    }

    /**
     * Level 1 nodes use their view's availability. Level 2 service nodes recurse one step to their
     * parent view, and every other level counts as available.
     */
    public boolean isAvailable(DefaultMutableTreeNode node) 
    {
        // level 1: view nodes, available if the view is
        if(node.getLevel() == 1) 
        {
            return ((ViewData)node.getUserObject()).isAvailable();
        }
        
        // level 2: service nodes, available if their view is
        if(node.getLevel() == 2) 
        {
            return isAvailable((DefaultMutableTreeNode)node.getParent());
        }
        
        return true;
    }
    
    public synchronized void treeNodesChanged(TreeModelEvent e) 
    {
    }
    

    /**
     * Each inserted node is expanded and made visible so that new views and services appear
     * without manual expansion.
     */
    public synchronized void treeNodesInserted(TreeModelEvent e) 
    {
        Object[] children = e.getChildren();
	    
        for(int i = 0; i < children.length; i++) 
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)children[i];
	
            viewTree.expandPath(new TreePath(node.getPath()));
            viewTree.makeVisible(new TreePath(node.getPath()));
        }
        
    }
    
    public synchronized void treeNodesRemoved(TreeModelEvent e) 
    {
    }
    
    public synchronized void treeStructureChanged(TreeModelEvent e) 
    {
    }
    
    /**
     * Persisting is delegated to the tree model.
     */
    public void saveData()
    {
            viewTreeModel.saveData();
    }
    
    /**
     * The view is the path component at index 1, just under the root. A root selection or no
     * selection gives null, as does a node there that does not hold a ViewData.
     */
    public ViewData getCurrentViewData()
    {
	    ViewData result;
	    TreePath path = viewTree.getSelectionPath();
	    
	    // root selection has no view component
	    if (path == null || path.getPathCount() < 2) return null;
	    try
	    {
		    result = (ViewData)((DefaultMutableTreeNode)
									path.getPathComponent(1)).getUserObject();
	    }
	    catch (ClassCastException ex)
	    {
		    // not a view node
		    result = null;
	    }
	    return result;
    }    

    /**
     * Returns one entry per root child in tree order, casting each child's user object to
     * ViewData; with no views the array is empty.
     */
    public ViewData[] getAllViewData()
    {
	    DefaultMutableTreeNode root = (DefaultMutableTreeNode)viewTree.getModel().getRoot();
	    int ccount = root.getChildCount();
	    ViewData[] results = new ViewData[ccount];
	    
	    for(int i = 0; i < ccount; i++) 
	    {
		    results[i] = (ViewData)((DefaultMutableTreeNode)root.getChildAt(i)).getUserObject();
	    }
	    return results;
    }
}
