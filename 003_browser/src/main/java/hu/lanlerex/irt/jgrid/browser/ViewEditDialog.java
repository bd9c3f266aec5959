/*
 * Lets the user edit a ViewData tree: a JTree on the left mirrors the root ViewData and its
 * branches, and the right side edits whichever node is selected. setViewData stores the root, sets
 * the range combo and builds a SubviewTreeModel from it. Each left click goes through
 * handleViewEditTreeEvent, which stores the node's data in selectedViewData or selectedSubviewData
 * and enables only the controls that apply. The button handlers read those two fields, change the
 * data and refresh the tree or lists. Typed attribute class names are appended to a file in the
 * configuration directory and read back when the dialog is built.
 */
package hu.lanlerex.irt.jgrid.browser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import jgrid.core.filter.CompositeFilter;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;
import net.jini.id.Uuid;
import net.jini.id.UuidFactory;

/**
 * This is the dialog used for editing a {@link hu.lanlerex.irt.jgrid.browser.ViewData} and
 * its inner structure. Also known as "View Editor". The editor is a tree that contains
 * ViewData objects, where each non-leaf object represents an AND/OR mode and contains branches.
 * A branch can be either ViewData object, or a SubviewData object.
 *
 */
public class ViewEditDialog extends JDialog {
	TitledBorder titledBorder1;
    JList listServiceType = new JList();
    JLabel labelFilters = new JLabel();
    JScrollPane jScrollPane1 = new JScrollPane();
    JLabel labelAttributes = new JLabel();
    JPanel jPanel3 = new JPanel();
    JPanel rightPanel = new JPanel();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    JSplitPane jSplitPane1 = new JSplitPane();
    JLabel labelServiceType = new JLabel();
    JScrollPane jScrollPane4 = new JScrollPane();
    JButton btnTypeAdd = new JButton();
    JComboBox comboServiceID = new JComboBox();
    JPanel leftPanel = new JPanel();
    JList listFilters = new JList();
    JButton btnTypeRemove = new JButton();
    JLabel labelServiceID = new JLabel();
    JPanel jPanel4 = new JPanel();
    JScrollPane jScrollPane2 = new JScrollPane();
    JTree viewTree = new JTree();
    JButton btnAttributesAdd = new JButton();
    JButton btnAttributesEdit = new JButton();
    JButton btnAttributesRemove = new JButton();
    JButton btnFiltersAdd = new JButton();
    JButton btnFiltersEdit = new JButton();
    JButton btnFiltersRemove = new JButton();
    JButton btnClose = new JButton();
    JTextField edDescription = new JTextField();
    JLabel jLabel1 = new JLabel();
    BorderLayout borderLayout1 = new BorderLayout();
    GridBagLayout gridBagLayout2 = new GridBagLayout();
    JTree emptyAttributesTree = new JTree();
    JButton btnAddLogical = new JButton();
    JButton btnRemoveViewPart = new JButton();
    /**
     * Name of the plain-text file, one entry class name per line, kept in
     * MainFrame.getConfigDir(); initEntryComboDialog reads it and btnAttributesAdd_actionPerformed
     * appends to it.
     */
    static String ENTRY_FILENAME = ".browser_entries";

    /**
     * Root of the edited view. SubviewTreeModel reads it when it is built, so it must be set
     * before initTree runs, and comboRange_actionPerformed writes the search range into it.
     */
    protected ViewData viewData = null;
    /**
     * List shown in listFilters. It is replaced by the selected SubviewData's getFilterData() each
     * time an expression is selected, and the filter Add and Remove buttons change it.
     */
    protected Vector filterListData = new Vector();
    /**
     * List shown in listServiceType. It is replaced by the selected SubviewData's
     * getServiceTypes() on selection and appended to by btnTypeAdd_actionPerformed.
     */
    protected Vector serviceTypeListData = new Vector();
    /**
     * Attribute editor for the selected expression, placed in jPanel4. It is null while a logical
     * node is selected, which is why enableComponents and disableComponents skip null entries.
     */
    protected ViewAttributeTreePanel viewAttributeTreePanel = null;
    /**
     * After handleViewEditTreeEvent, at most one of these two holds the selected node's data: an
     * expression here, or a logical node in selectedViewData. Removing a node clears both.
     */
    protected SubviewData selectedSubviewData = null;
    /**
     * Handlers that act on logical nodes (add expression, add logical, toggle) test this for null
     * and do nothing otherwise.
     */
    protected ViewData selectedViewData = null;
    JButton btnSetServiceID = new JButton();
    JButton btnSetDescription = new JButton();
    JButton btnAddExpression = new JButton();
    JButton btnToggleAndOr = new JButton();

    /**
     * A simple class to render the tree
     */
    protected class MyRenderer extends DefaultTreeCellRenderer {
        public MyRenderer() {
            super();
        }
        /**
         * Starts from the default label, which shows the node's toString. For a ViewData in AND or
         * OR mode it then replaces the text with the mode and the description in brackets and sets
         * the matching icon, e.g. an OR node described as printers reads "OR (printers)". DATA
         * mode keeps the default text and icon, and a SubviewData node keeps its text but gets a
         * bullet icon.
         */
        public Component getTreeCellRendererComponent(JTree tree, Object value,
                                                      boolean sel, boolean expanded,
                                                      boolean leaf, int row,
                                                      boolean hasFocus) {
            // Called first so selection colours, font and default text are set before the
            // overrides below.
            super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf,
                                               row, hasFocus);
            // Nodes are DefaultMutableTreeNode objects, so the cast holds for the models used
            // here.
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
            if (node.getUserObject() instanceof ViewData) {
                ViewData data = (ViewData)node.getUserObject();
                if (data.getOpMode() == ViewData.AND) {
                    setText("AND (" + data.getDescription() + ")");
                    setIcon(BrowserIcons.BracketsAndIcon);
                } else if (data.getOpMode() == ViewData.OR) {
                    setText("OR (" + data.getDescription() + ")");
                    setIcon(BrowserIcons.BracketsOrIcon);
                } else if (data.getOpMode() == ViewData.DATA) {
                }
            } else if (node.getUserObject() instanceof SubviewData) {
                setIcon(BrowserIcons.SmallBulletIcon);
            }
            // Returns the renderer itself, as DefaultTreeCellRenderer does; the same component
            // paints each row in turn.
            return this;
        }
      }

      /**
       * A simple tree model for the view editor
       */
      private class SubviewTreeModel extends DefaultTreeModel {
          /**
           * Cached root node, used by addNode when no parent is given. Its user object is the
           * dialog's viewData.
           */
          DefaultMutableTreeNode root = null;
          /**
           * Builds the root node from viewData and then walks its branches into child nodes.
           * viewData must be non-null here, since insertSubTree reads its op mode.
           */
          public SubviewTreeModel() {
              super(new DefaultMutableTreeNode(viewData, true));
              root = (DefaultMutableTreeNode)getRoot();
              insertSubTree(viewData, null);
          }

          /**
           * Same as the inherited removal, but performed while holding the node's own lock.
           */
          public void removeNodeFromParent(MutableTreeNode node) {
              synchronized(node) {
                super.removeNodeFromParent(node);
              }
          }

          /**
           * Removes a node from the tree and its data from the root viewData, then clears both
           * selection fields. Callers must select a node again afterwards, as
           * btnRemoveViewPart_actionPerformed does.
           */
          public void removeServiceNodeFromTree(DefaultMutableTreeNode node) {
              // The parent is read before removal because removing the node detaches it, after
              // which getParent returns null.
              DefaultMutableTreeNode parent =
                  (DefaultMutableTreeNode)node.getParent();
              removeNodeFromParent(node);
              Object obj = node.getUserObject();
              // Both kinds of branch are handed to viewData.removeView; the cast picks the
              // overload.
              if (obj instanceof ViewData) {
                  viewData.removeView((ViewData)obj);
              } else if (obj instanceof SubviewData) {
                  viewData.removeView((SubviewData)obj);
              }
              // nodeChanged repaints the parent's label, which for a logical node shows its mode
              // and description.
              if (parent != null) {
                  nodeChanged(parent);
              }
              selectedViewData = null;
              selectedSubviewData = null;
          }

          /**
           * Appends a node for child as the last child of parent. The child is added to the
           * parent's ViewData branches first, so data and tree stay in step. The new node is
           * returned so callers can build a selection path to it.
           */
          public DefaultMutableTreeNode addNode(DefaultMutableTreeNode parent,
                                                Object child, boolean
                                                shouldBeVisible) {
              // Only the two branch types are accepted; anything else is rejected before the data
              // or the tree is touched.
              if (! (child instanceof ViewData) &&
                  ! (child instanceof SubviewData)) {
                  throw new IllegalArgumentException(
                      "'child' must be instance of ViewData " + "or SubviewData!");
              }
              DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(child);
              // A null parent means the root node.
              if (parent == null) {
                  parent = root;
              }
              // The parent's user object is cast to ViewData, so parent must be a logical node;
              // passing an expression node throws ClassCastException.
              if (child instanceof ViewData) {
                  ((ViewData)parent.getUserObject()).addBranch((ViewData)child);
              } else {
                  ((ViewData)parent.getUserObject()).
                      addBranch( (SubviewData)child);
              }
              // Inserting at getChildCount() appends, e.g. a parent with 2 children gets the new
              // node at index 2.
              parent.insert(childNode, parent.getChildCount());
              // insert alone does not notify the JTree; nodesWereInserted fires the event that
              // makes the new row appear.
              nodesWereInserted(parent,
                                new int[] {parent.getIndex(childNode)});
              return childNode;
          }
          /**
           * Recursively mirrors dataToInsert and its branches as tree nodes. With a null
           * parentnode it reuses the root instead of creating a node. Each child is inserted at
           * index 0, so branches iterated as A, B, C are shown as C, B, A.
           */
          private MutableTreeNode insertSubTree(ViewData dataToInsert,
              MutableTreeNode parentnode) {
            DefaultMutableTreeNode node = null;
            if (parentnode != null) {
                node = new DefaultMutableTreeNode(dataToInsert);
                insertNodeInto(node, parentnode, 0);
            } else {
                node = (DefaultMutableTreeNode)getRoot();
            }
            // A DATA-mode ViewData has no branches to expand, so it stays a leaf.
            if (dataToInsert.getOpMode() != ViewData.DATA) {
                Iterator iter = dataToInsert.getBranches().iterator();
                while (iter.hasNext()) {
                    Object item = iter.next();
                    // Nested ViewData objects recurse, and SubviewData objects always become
                    // leaves.
                    if (item instanceof ViewData) {
                        insertSubTree( (ViewData) item, node);
                    } else if (item instanceof SubviewData) {
                        insertNodeInto(new DefaultMutableTreeNode(item), node, 0);
                    }
                }
            } else  {
                return null;
            }
            return null;
          }
      }

      /**
       * A simple MouseAdater implementation for the view editor
       */
      class ViewEditMouseAdapter extends MouseAdapter {
        public ViewEditMouseAdapter() {
        }

        /**
         * Handles a left single click on a row. The clicked node's data is loaded into the editor
         * controls, and the row is scrolled into view.
         */
        public void mouseClicked(MouseEvent ev) {
            JTree tree = (JTree)ev.getSource();
            TreePath path = tree.getPathForLocation(ev.getX(), ev.getY());
            // A click on empty space beside or below the rows hits no path and is ignored.
            if (path == null) {
                return;
            }
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
            if (ev.getButton() != MouseEvent.BUTTON1) {
                return;
            }
            // The first click of a double click has count 1 and is handled. The second has count 2
            // and is ignored, so a double click acts once.
            if (ev.getClickCount() < 2) {
                handleViewEditTreeEvent(node);
                tree.scrollPathToVisible(path);
            }
        }
        public void mousePressed(MouseEvent ev) {
            if (ev.isPopupTrigger()) {
                ServiceNodeObject data = getTargetServiceObject(ev);
            }
        }
        public void mouseReleased(MouseEvent ev) {
            if (ev.isPopupTrigger()) {
                ServiceNodeObject data = getTargetServiceObject(ev);
            }
        }
        /**
         * Returns the user object of the node under the mouse when it is a ServiceNodeObject.
         * Otherwise, including when no row is under the pointer, it returns null.
         */
        private ServiceNodeObject getTargetServiceObject(MouseEvent ev) {
            JTree tree = (JTree)ev.getSource();
            TreePath path = tree.getPathForLocation(ev.getX(), ev.getY());
            if (path == null) {
                return null;
            }
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)path. getLastPathComponent();
            if (node.getUserObject() instanceof ServiceNodeObject) {
                return (ServiceNodeObject)node.getUserObject();
            } else {
                return null;
            }
        }
      }

      /**
       * Chooser offering entry class names for new attributes. initEntryComboDialog builds it once
       * in the constructor.
       */
      private ComboDialog entryComboDialog = null;
      /**
       * Filter editor, created by the first filter Add or Edit and reused afterwards.
       */
      private FilterEditorDialog filterEditorDialog = null;
      JPanel jPanel5 = new JPanel();
      /**
       * Its three items are matched by index in setViewData and comboRange_actionPerformed, so
       * their order must stay local, wide-area, both.
       */
      JComboBox comboRange = new JComboBox();
      JLabel jLabel2 = new JLabel();
      TitledBorder titledBorder2;
      GridBagLayout gridBagLayout4 = new GridBagLayout();
      GridBagLayout gridBagLayout3 = new GridBagLayout();
      GridBagLayout gridBagLayout5 = new GridBagLayout();
      JButton btnTypeEditCB = new JButton();
      JButton btnTypeEdit = new JButton();

      /**
       * Builds the components, sizes the dialog with pack, attaches the tree's mouse handler and
       * loads the entry list. A failure inside jbInit is printed, and construction goes on with
       * whatever was set up. The tree gets its SubviewTreeModel only when setViewData is called.
       */
      public ViewEditDialog(Frame frame, String title, boolean modal) {
        super(frame, title, modal);
        try {
            jbInit();
            // pack runs after jbInit, so the preferred sizes set there decide the initial size.
            pack();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        viewTree.addMouseListener(new ViewEditMouseAdapter());
        initEntryComboDialog();
      }

      /**
       * No view is set here. setViewData must be called before the editor is used, since the
       * handlers read viewData and the tree model.
       */
      public ViewEditDialog() {
        this(null, "", false);
      }

    /**
     * The data is set after construction because initTree, reached through setViewData, needs the
     * components built by jbInit.
     */
    public ViewEditDialog(ViewData viewData) {
        this(null, "View Editor", false);
        setViewData(viewData);
    }

    /**
     * Null entries are skipped, which matters for viewAttributeTreePanel while no expression is
     * selected.
     */
    private void disableComponents(java.awt.Component[] components) {
        for (int i=0; i < components.length; i++) {
            if (components[i] != null) {
             components[i].setEnabled(false);
            }
        }
    }
    /**
     * Mirror of disableComponents, with the same skipping of nulls.
     */
    private void enableComponents(java.awt.Component[] components) {
        for (int i=0; i < components.length; i++) {
            if (components[i] != null) {
            components[i].setEnabled(true);
            }
        }
    }

    /**
     * Handles the click (or the selection by the arrow keys) of a particular
     * tree element's click.
     * This method sets the following elements:
     * <ul>
     * <li> View editor tree </li>
     * <li> Description </li>
     * <li> Service type list </li>
     * <li> Filter list </li>
     * <li> Attribute tree </li>
     * <li> Buttons </li>
     * </ul>
     * @param node DefaultMutableTreeNode
     */

    private void handleViewEditTreeEvent(DefaultMutableTreeNode node) {
        // A logical node: branches can be added under it and its mode changed, while the
        // expression editors are disabled and emptied.
        if (node.getUserObject() instanceof ViewData) {
            ViewData data = (ViewData)node.getUserObject();
            enableComponents(
                new Component[] {
                btnAddLogical,
                btnToggleAndOr,
                btnAddExpression});
            disableComponents(
                new Component[] {
                labelAttributes, // "Attributes:"
                labelFilters, // "Filters:"
                labelServiceID, // "Service ID:"
                labelServiceType, // "Service type:"
                btnAttributesAdd, // "Add" (for attributes)
                btnAttributesEdit, // "Edit" (for attributes)
                btnAttributesRemove, // "Remove" (for attributes)
                btnFiltersAdd, // "Add" (for filters)
                btnFiltersEdit, // "Edit" (for filters)
                btnFiltersRemove, // "Remove" (for filters)
                btnTypeAdd, // "Add" (for types)
                btnTypeEdit, // "Edit" (for types)
                btnTypeEditCB, // "Edit CB" (for types)
                btnTypeRemove, // "Remove" (for types)
                btnSetServiceID, // "Set" (for service ID)
                listServiceType, // types
                listFilters, // filters
                comboServiceID, // service ID
                viewAttributeTreePanel // attributes
            });
            // The lists get empty arrays rather than the stored vectors, so the last expression's
            // data is no longer shown.
            listServiceType.setListData(new Object[] {});
            // The root has no parent to fall back to, so Remove stays disabled for it.
            // btnRemoveViewPart_actionPerformed relies on this when it takes the parent path.
            if (node == viewTree.getModel().getRoot()) {
                disableComponents(new Component[] {btnRemoveViewPart});
            } else {
                enableComponents(new Component[] {btnRemoveViewPart});
            }
            listFilters.setListData(new Object[] {});
            // The attribute panel is swapped for the blank tree; add without a constraint places
            // it in the BorderLayout centre.
            jPanel4.removeAll();
            viewAttributeTreePanel = null;
            jPanel4.add(emptyAttributesTree);
            jPanel4.repaint();
            edDescription.setText(data.getDescription());
            // Selecting a logical node clears the expression selection, so handlers that test
            // selectedSubviewData for null do nothing.
            selectedViewData = data;
            selectedSubviewData = null;
            // The dialog is shown again only when it is already visible, so a selection change
            // never opens a hidden dialog.
            if (isVisible()) {
                setVisible(true);
            }
        } else if (node.getUserObject() instanceof SubviewData) {
            // An expression: the logical-node buttons are disabled, and its service ID, types,
            // filters and attributes are loaded into the editors.
            SubviewData data = (SubviewData)node.getUserObject();
            selectedSubviewData = data;
            selectedViewData = null;

            disableComponents(
                new Component[] {
                btnAddLogical,
                btnToggleAndOr,
                btnAddExpression});

            enableComponents(
                new Component[] {
                labelAttributes,
                labelFilters,
                labelServiceID,
                labelServiceType,
                btnAttributesAdd,
                btnAttributesEdit,
                btnAttributesRemove,
                btnFiltersAdd,
                btnFiltersEdit,
                btnFiltersRemove,
                btnTypeAdd,
                btnTypeEdit,
                btnTypeEditCB,
                btnTypeRemove,
                btnSetServiceID,
                btnRemoveViewPart,
                listServiceType,
                listFilters,
                comboServiceID,
                viewAttributeTreePanel
            });

            edDescription.setText(data.getDescription());
            // The combo holds at most the current service ID. Other IDs can be typed because the
            // combo is editable.
            comboServiceID.removeAllItems();
            if (data.getServiceID() != null) {
                comboServiceID.addItem(data.serviceID);
                comboServiceID.setSelectedItem(data.serviceID);
            }
            // The fields take the lists returned by the SubviewData, and the type and filter
            // handlers later work on these fields.
            serviceTypeListData = data.getServiceTypes();
            listServiceType.setListData(serviceTypeListData);
            filterListData = data.getFilterData();
            listFilters.setListData(filterListData);
            // A new attribute panel is built from the expression's attributes on each selection,
            // with this dialog passed in.
            viewAttributeTreePanel = new ViewAttributeTreePanel(
                (Entry[])data.getServiceAttributes().
                toArray(new Entry[0]), this);
            // Index 0 puts the panel first among jPanel4's children, in the BorderLayout centre.
            jPanel4.removeAll();
            jPanel4.add(viewAttributeTreePanel, BorderLayout.CENTER, 0);
            if (isVisible()) {
                setVisible(true);
            }
        }
    }

    /**
     * Installs a fresh model built from viewData, replacing any earlier tree. It then selects row
     * 0 (the root) and loads the root's controls as if the root had been clicked.
     */
    private void initTree() {
        viewTree.setModel(new SubviewTreeModel());
        viewTree.setCellRenderer(new MyRenderer());
        viewTree.setSelectionInterval(0, 0);
        handleViewEditTreeEvent((DefaultMutableTreeNode)viewTree.getModel().getRoot());
    }

    /**
     * Sets sizes, texts, listeners and layout for the components. Each listener is an adapter
     * object built with this dialog.
     */
    private void jbInit() throws Exception {
        titledBorder1 = new TitledBorder("");
        titledBorder2 = new TitledBorder("");
        jScrollPane1.setRequestFocusEnabled(true);
        jScrollPane1.setPreferredSize(new Dimension(78, 200));
        jScrollPane1.setAutoscrolls(false);
        jScrollPane1.setMinimumSize(new Dimension(22, 150));
        jScrollPane1.setAlignmentY( (float) 0.5);
        jScrollPane1.setAlignmentX( (float) 0.5);
        // Labels are right-aligned so they sit against the editor column.
        labelFilters.setHorizontalAlignment(SwingConstants.TRAILING);
        labelFilters.setHorizontalTextPosition(SwingConstants.TRAILING);
        labelFilters.setText("Filters:");
        // The content pane holds only the split pane, laid out through this GridBagLayout.
        getContentPane().setLayout(gridBagLayout2);
        // Closing the window hides the dialog instead of disposing it, so it can be shown again
        // with its state intact.
        setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
        setEnabled(true);
        setFont(new Font("Dialog", Font.PLAIN, 12));
        setForeground(Color.black);
        // Makes the dialog modal regardless of the flag given to the constructor.
        setModal(true);
        setTitle("View Editor");
        labelAttributes.setHorizontalAlignment(SwingConstants.TRAILING);
        labelAttributes.setHorizontalTextPosition(SwingConstants.TRAILING);
        labelAttributes.setText("Attributes:");
        jPanel3.setMaximumSize(new Dimension(2147483647, 96));
        jPanel3.setMinimumSize(new Dimension(10, 99));
        jPanel3.setPreferredSize(new Dimension(10, 99));
        jPanel3.setLayout(gridBagLayout3);
        // rightPanel grid: column 0 holds labels, column 1 editors and column 2 buttons. The rows
        // are description 0, service ID 1, types 2 to 5, attributes 6 to 8, filters 9 to 12 and
        // Close 13.
        rightPanel.setLayout(gridBagLayout1);
        rightPanel.setEnabled(true);
        rightPanel.setFont(new java.awt.Font("Tahoma", Font.PLAIN, 11));
        rightPanel.setAlignmentX( (float) 0.5);
        rightPanel.setDebugGraphicsOptions(0);
        rightPanel.setDoubleBuffered(true);
        rightPanel.setMinimumSize(new Dimension(388, 500));
        rightPanel.setPreferredSize(new Dimension(500, 625));
        rightPanel.setToolTipText("");
        rightPanel.setVerifyInputWhenFocusTarget(true);
        jSplitPane1.setFont(new java.awt.Font("Tahoma", Font.PLAIN, 12));
        jSplitPane1.setDebugGraphicsOptions(0);
        jSplitPane1.setDoubleBuffered(false);
        jSplitPane1.setMinimumSize(new Dimension(542, 250));
        jSplitPane1.setPreferredSize(new Dimension(542, 600));
        jSplitPane1.setContinuousLayout(true);
        jSplitPane1.setDividerSize(5);
        // The left side holds the view tree, the logical-node buttons and the search range.
        jSplitPane1.setLeftComponent(leftPanel);
        jSplitPane1.setOneTouchExpandable(false);
        labelServiceType.setText("Service type:");
        btnTypeAdd.setMaximumSize(new Dimension(80, 24));
        btnTypeAdd.setMinimumSize(new Dimension(80, 24));
        btnTypeAdd.setPreferredSize(new Dimension(80, 24));
        btnTypeAdd.setMargin(new Insets(2, 14, 2, 14));
        btnTypeAdd.setText("Add");
        btnTypeAdd.addActionListener(new
                                     ViewEditDialog_btnTypeAdd_actionAdapter(this));
        // The large maximum and the weightx of 1.0 set below let the combo widen with the panel.
        comboServiceID.setMaximumSize(new Dimension(32767, 32767));
        comboServiceID.setMinimumSize(new Dimension(124, 22));
        comboServiceID.setPreferredSize(new Dimension(124, 22));
        // Editable so a service ID can be typed; btnSetServiceID_actionPerformed parses the typed
        // text.
        comboServiceID.setEditable(true);
        comboServiceID.setMaximumRowCount(8);
        comboServiceID.
            addFocusListener(new
                             ViewEditDialog_comboServiceID_focusAdapter(this));
        leftPanel.setLayout(gridBagLayout5);
        btnTypeRemove.setMaximumSize(new Dimension(80, 24));
        btnTypeRemove.setMinimumSize(new Dimension(80, 24));
        btnTypeRemove.setPreferredSize(new Dimension(80, 24));
        btnTypeRemove.setMargin(new Insets(2, 14, 2, 14));
        btnTypeRemove.setText("Remove");
        btnTypeRemove.addActionListener(new
                                        ViewEditDialog_btnTypeRemove_actionAdapter(this));
        labelServiceID.setHorizontalAlignment(SwingConstants.TRAILING);
        labelServiceID.setText("Service ID:");
        // Putting the divider 175 pixels from the left edge gives the tree side its initial width.
        jSplitPane1.setDividerLocation(175);
        btnAttributesAdd.setMaximumSize(new Dimension(80, 24));
        btnAttributesAdd.setMinimumSize(new Dimension(80, 24));
        btnAttributesAdd.setPreferredSize(new Dimension(80, 24));
        btnAttributesAdd.setMargin(new Insets(2, 14, 2, 14));
        btnAttributesAdd.setText("Add");
        btnAttributesAdd.
            addActionListener(new
                              ViewEditDialog_btnAttributesAdd_actionAdapter(this));
        btnAttributesEdit.setMaximumSize(new Dimension(80, 24));
        btnAttributesEdit.setMinimumSize(new Dimension(80, 24));
        btnAttributesEdit.setPreferredSize(new Dimension(80, 24));
        btnAttributesEdit.setMargin(new Insets(2, 14, 2, 14));
        btnAttributesEdit.setText("Edit");
        btnAttributesEdit.
            addActionListener(new
                              ViewEditDialog_btnAttributesEdit_actionAdapter(this));
        btnAttributesRemove.setMaximumSize(new Dimension(80, 24));
        btnAttributesRemove.setMinimumSize(new Dimension(80, 24));
        btnAttributesRemove.setPreferredSize(new Dimension(80, 24));
        btnAttributesRemove.setMargin(new Insets(2, 14, 2, 14));
        btnAttributesRemove.setText("Remove");
        btnAttributesRemove.
            addActionListener(new
                              ViewEditDialog_btnAttributesRemove_actionAdapter(this));
        btnFiltersAdd.setMaximumSize(new Dimension(80, 24));
        btnFiltersAdd.setMinimumSize(new Dimension(80, 24));
        btnFiltersAdd.setPreferredSize(new Dimension(80, 24));
        btnFiltersAdd.setMargin(new Insets(2, 14, 2, 14));
        btnFiltersAdd.setSelected(false);
        btnFiltersAdd.setText("Add");
        btnFiltersAdd.addActionListener(new
                                        ViewEditDialog_btnFiltersAdd_actionAdapter(this));
        btnFiltersEdit.setMaximumSize(new Dimension(80, 24));
        btnFiltersEdit.setMinimumSize(new Dimension(80, 24));
        btnFiltersEdit.setPreferredSize(new Dimension(80, 24));
        btnFiltersEdit.setMargin(new Insets(2, 14, 2, 14));
        btnFiltersEdit.setText("Edit");
        btnFiltersEdit.addActionListener(new
                                         ViewEditDialog_btnFiltersEdit_actionAdapter(this));
        btnFiltersRemove.setMaximumSize(new Dimension(80, 24));
        btnFiltersRemove.setMinimumSize(new Dimension(80, 24));
        btnFiltersRemove.setPreferredSize(new Dimension(80, 24));
        btnFiltersRemove.setMargin(new Insets(2, 14, 2, 14));
        btnFiltersRemove.setText("Remove");
        btnFiltersRemove.addActionListener(new
                                           ViewEditDialog_btnFiltersRemove_actionAdapter(this));
        jLabel1.setMaximumSize(new Dimension(57, 20));
        jLabel1.setMinimumSize(new Dimension(57, 20));
        jLabel1.setPreferredSize(new Dimension(57, 20));
        jLabel1.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabel1.setHorizontalTextPosition(SwingConstants.TRAILING);
        jLabel1.setText("Description:");
        // jPanel4 switches between the attribute panel and emptyAttributesTree, both placed in its
        // BorderLayout centre.
        jPanel4.setLayout(borderLayout1);
        jPanel4.setBorder(null);
        jPanel4.setDoubleBuffered(false);
        jPanel4.setMinimumSize(new Dimension(0, 0));
        edDescription.setMinimumSize(new Dimension(100, 20));
        edDescription.setPreferredSize(new Dimension(100, 20));
        emptyAttributesTree.setBorder(BorderFactory.createEtchedBorder());
        // A null model leaves this tree blank. It only fills the attribute area while no
        // expression is selected.
        emptyAttributesTree.setModel(null);
        viewTree.setDebugGraphicsOptions(0);
        viewTree.setMaximumSize(new Dimension(65000, 65000));
        btnAddLogical.setMaximumSize(new Dimension(130, 24));
        btnAddLogical.setMinimumSize(new Dimension(130, 24));
        btnAddLogical.setPreferredSize(new Dimension(130, 24));
        btnAddLogical.setActionCommand("jButton1");
        btnAddLogical.setText("Add Logical");
        btnAddLogical.
            addActionListener(new
                              ViewEditDialog_btnAddLogical_actionAdapter(this));
        btnRemoveViewPart.setMaximumSize(new Dimension(130, 24));
        btnRemoveViewPart.setMinimumSize(new Dimension(130, 24));
        btnRemoveViewPart.setPreferredSize(new Dimension(130, 24));
        btnRemoveViewPart.setText("Remove");
        btnRemoveViewPart.
            addActionListener(new
                              ViewEditDialog_btnRemoveViewPart_actionAdapter(this));
        leftPanel.setFont(new java.awt.Font("Tahoma", Font.PLAIN, 12));
        leftPanel.setMinimumSize(new Dimension(200, 500));
        leftPanel.setPreferredSize(new Dimension(230, 625));
        btnClose.setMaximumSize(new Dimension(80, 24));
        btnClose.setMinimumSize(new Dimension(80, 24));
        btnClose.setPreferredSize(new Dimension(80, 24));
        btnClose.setText("Close");
        btnClose.addActionListener(new ViewEditDialog_btnClose_actionAdapter(this));
        // The Set buttons beside the description and service ID apply those fields; typing alone
        // changes nothing in the data.
        btnSetServiceID.setMaximumSize(new Dimension(80, 24));
        btnSetServiceID.setMinimumSize(new Dimension(80, 24));
        btnSetServiceID.setPreferredSize(new Dimension(80, 24));
        btnSetServiceID.setText("Set");
        btnSetServiceID.
            addActionListener(new
                              ViewEditDialog_btnSetServiceID_actionAdapter(this));
        btnSetDescription.setMaximumSize(new Dimension(80, 24));
        btnSetDescription.setMinimumSize(new Dimension(80, 24));
        btnSetDescription.setPreferredSize(new Dimension(80, 24));
        btnSetDescription.setText("Set");
        btnSetDescription.
            addActionListener(new
                              ViewEditDialog_btnSetDescription_actionAdapter(this));
        btnAddExpression.setMaximumSize(new Dimension(130, 24));
        btnAddExpression.setMinimumSize(new Dimension(130, 24));
        btnAddExpression.setPreferredSize(new Dimension(130, 24));
        btnAddExpression.setText("Add expression");
        btnAddExpression.
            addActionListener(new
                              ViewEditDialog_btnAddExpression_actionAdapter(this));
        btnToggleAndOr.setMaximumSize(new Dimension(130, 24));
        btnToggleAndOr.setMinimumSize(new Dimension(130, 24));
        btnToggleAndOr.setPreferredSize(new Dimension(130, 24));
        btnToggleAndOr.setText("Toggle AND/OR");
        btnToggleAndOr.
            addActionListener(new
                              ViewEditDialog_btnToggleAndOr_actionAdapter(this));
        // The combo's items are set at the end of jbInit, after its listener is attached.
        comboRange.setBorder(BorderFactory.createLineBorder(Color.black));
        comboRange.setMinimumSize(new Dimension(60, 20));
        comboRange.setPreferredSize(new Dimension(160, 18));
        comboRange.setMaximumRowCount(4);
        comboRange.addActionListener(new ViewEditDialog_comboRange_actionAdapter(this));
        jPanel5.setLayout(gridBagLayout4);
        jLabel2.setText("Search range:");
        jPanel5.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        jPanel5.setPreferredSize(new Dimension(190, 52));
        btnTypeEditCB.setMaximumSize(new Dimension(80, 24));
        btnTypeEditCB.setMinimumSize(new Dimension(80, 24));
        btnTypeEditCB.setPreferredSize(new Dimension(80, 24));
        btnTypeEditCB.setText("Edit CB");
        btnTypeEditCB.
            addActionListener(new
                              ViewEditDialog_btnTypeEditCB_actionAdapter(this));
        btnTypeEdit.setText("Edit type");
        btnTypeEdit.
            addActionListener(new
                              ViewEditDialog_btnTypeEdit_actionAdapter(this));
        btnTypeEdit.setPreferredSize(new Dimension(80, 24));
        btnTypeEdit.setMinimumSize(new Dimension(80, 24));
        btnTypeEdit.setMaximumSize(new Dimension(80, 24));
        rightPanel.add(btnAttributesEdit,
                       new GridBagConstraints(2, 7, 1, 1, 0.0, 0.0
                                              , GridBagConstraints.NORTHWEST,
                                              GridBagConstraints.NONE,
                                              new Insets(2, 2, 2, 2), 0, 0));
        rightPanel.add(labelServiceID,
                       new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                                              , GridBagConstraints.EAST,
                                              GridBagConstraints.HORIZONTAL,
                                              new Insets(0, 10, 0, 4), 0, 0));
        // Spans rows 2 to 5, the same height as the types list beside it and the four type buttons
        // in column 2.
        rightPanel.add(labelServiceType,
                       new GridBagConstraints(0, 2, 1, 4, 0.0, 0.0
                                              , GridBagConstraints.NORTHEAST,
                                              GridBagConstraints.HORIZONTAL,
                                              new Insets(8, 10, 0, 4), 0, 0));
        rightPanel.add(comboServiceID,
                       new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
                                              , GridBagConstraints.WEST,
                                              GridBagConstraints.HORIZONTAL,
                                              new Insets(4, 0, 4, 0), 89, 0));
        rightPanel.add(labelAttributes,
                       new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0
                                              , GridBagConstraints.CENTER,
                                              GridBagConstraints.HORIZONTAL,
                                              new Insets(0, 10, 0, 4), 0, 0));
        // Attribute area: weight 1.0 both ways so it takes spare space. It spans rows 6 to 8,
        // beside the three attribute buttons.
        rightPanel.add(jPanel4,
                       new GridBagConstraints(1, 6, 1, 3, 1.0, 1.0
                                              , GridBagConstraints.CENTER,
                                              GridBagConstraints.BOTH,
                                              new Insets(3, 0, 3, 0), 183, 59));
        jPanel4.add(emptyAttributesTree, BorderLayout.CENTER);
        // Types list in rows 2 to 5. Its vertical weight of 0.2 makes it grow less than the
        // attribute and filter areas.
        rightPanel.add(jScrollPane2,
                       new GridBagConstraints(1, 2, 1, 4, 0.0, 0.2
                                              , GridBagConstraints.CENTER,
                                              GridBagConstraints.BOTH,
                                              new Insets(8, 0, 8, 0), 185, 46));
        rightPanel.add(labelFilters,
                       new GridBagConstraints(0, 9, 1, 1, 0.0, 0.0
                                              , GridBagConstraints.EAST,
                                              GridBagConstraints.HORIZONTAL,
                                              new Insets(8, 10, 0, 4), 0, 0));
        // Filter list in rows 9 to 12, with full weight like the attribute area.
        rightPanel.add(jScrollPane4,
                       new GridBagConstraints(1, 9, 1, 4, 1.0, 1.0
                                              , GridBagConstraints.CENTER,
                                              GridBagConstraints.BOTH,
                                              new Insets(8, 0, 0, 0), 0, 0));
        rightPanel.add(btnTypeAdd,
                       new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0
                                              , GridBagConstraints.SOUTH,
                                              GridBagConstraints.NONE,
                                              new Insets(8, 2, 2, 7), 0, 0));
        rightPanel.add(btnTypeRemove,
                       new GridBagConstraints(2, 5, 1, 1, 0.0, 0.0
                                              , GridBagConstraints.NORTHWEST,
                                              GridBagConstraints.NONE,
                                              new Insets(2, 2, 2, 2), 0, 0));
        rightPanel.add(btnAttributesAdd,
                       new GridBagConstraints(2, 6, 1, 1, 0.0, 0.0
                                              , GridBagConstraints.NORTHWEST,
                                              GridBagConstraints.NONE,
                                              new Insets(2, 2, 2, 2), 0, 0));
        rightPanel.add(btnAttributesRemove,
                       new GridBagConstraints(2, 8, 1, 1, 0.0, 0.0
                                              , GridBagConstraints.NORTHWEST,
                                              GridBagConstraints.NONE,
                                              new Insets(2, 2, 2, 2), 0, 0));
        rightPanel.add(btnFiltersAdd,
                       new GridBagConstraints(2, 9, 1, 1, 0.0, 0.0
                                              , GridBagConstraints.NORTHWEST,
                                              GridBagConstraints.NONE,
                                              new Insets(8, 2, 2, 2), 0, 0));
        rightPanel.add(btnFiltersEdit,
                       new GridBagConstraints(2, 10, 1, 1, 0.0, 0.0
                                              , GridBagConstraints.NORTHWEST,
                                              GridBagConstraints.NONE,
                                              new Insets(2, 2, 2, 2), 0, 0));
        rightPanel.add(btnFiltersRemove,
                       new GridBagConstraints(2, 11, 1, 1, 0.0, 0.0
                                              , GridBagConstraints.NORTHWEST,
                                              GridBagConstraints.NONE,
                                              new Insets(2, 2, 0, 2), 0, 0));
        rightPanel.add(edDescription,
                       new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                                              , GridBagConstraints.CENTER,
                                              GridBagConstraints.HORIZONTAL,
                                              new Insets(10, 0, 4, 0), 108, 0));
        rightPanel.add(jLabel1,
                       new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                                              , GridBagConstraints.SOUTH,
                                              GridBagConstraints.HORIZONTAL,
                                              new Insets(0, 3, 0, 2), 0, 2));
        // Close sits alone in row 13, below the filter buttons.
        rightPanel.add(btnClose,
                       new GridBagConstraints(2, 13, 1, 1, 0.0, 0.0
                                              , GridBagConstraints.NORTHWEST,
                                              GridBagConstraints.NONE,
                                              new Insets(5, 0, 10, 0), 0, 0));
        rightPanel.add(btnSetServiceID,
                       new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
                                              , GridBagConstraints.NORTHWEST,
                                              GridBagConstraints.NONE,
                                              new Insets(4, 2, 4, 2), 0, 0));
        // The string constraints place the two panels on the split pane's left and right sides.
        jSplitPane1.add(leftPanel, "left");
        jScrollPane4.getViewport().add(listFilters, null);
        jScrollPane2.getViewport().add(listServiceType, null);
        jSplitPane1.add(rightPanel, "right");
        // The tree's scroll pane takes all spare space on the left side; the two panels under it
        // keep their preferred height.
        leftPanel.add(jScrollPane1,
                      new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                                             , GridBagConstraints.NORTH,
                                             GridBagConstraints.BOTH,
                                             new Insets(0, 0, 0, 0), 96, 0));
        // The tree sits in jScrollPane1's viewport so long trees scroll.
        jScrollPane1.getViewport().add(viewTree, null);
        leftPanel.add(jPanel3,
                      new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                                             , GridBagConstraints.CENTER,
                                             GridBagConstraints.HORIZONTAL,
                                             new Insets(4, 0, 0, 0), 0, 0));
        // jPanel3 stacks the four view buttons in one column, rows 0 to 3.
        jPanel3.add(btnAddLogical,
                    new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                                           , GridBagConstraints.CENTER,
                                           GridBagConstraints.NONE,
                                           new Insets(0, 0, 0, 0), 0, 0));
        jPanel3.add(btnAddExpression,
                    new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                                           , GridBagConstraints.CENTER,
                                           GridBagConstraints.NONE,
                                           new Insets(0, 0, 0, 0), 0, 0));
        jPanel3.add(btnToggleAndOr,
                    new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                                           , GridBagConstraints.CENTER,
                                           GridBagConstraints.NONE,
                                           new Insets(0, 0, 0, 0), 0, 0));
        jPanel3.add(btnRemoveViewPart,
                    new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
                                           , GridBagConstraints.CENTER,
                                           GridBagConstraints.NONE,
                                           new Insets(0, 0, 3, 0), 0, 0));
        // Search-range label above its combo, at the bottom of the left side.
        leftPanel.add(jPanel5,
                      new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                                             , GridBagConstraints.SOUTH,
                                             GridBagConstraints.BOTH,
                                             new Insets(0, 0, 0, 0), 0, 0));
        jPanel5.add(jLabel2,
                    new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                                           , GridBagConstraints.WEST,
                                           GridBagConstraints.NONE,
                                           new Insets(8, 4, 0, 0), 106, 4));
        jPanel5.add(comboRange,
                    new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
                                           , GridBagConstraints.CENTER,
                                           GridBagConstraints.HORIZONTAL,
                                           new Insets(0, 8, 8, 8), 14, 0));
        // The split pane fills the whole content pane, with weight 1.0 both ways.
        getContentPane().add(jSplitPane1,
                             new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                                                    , GridBagConstraints.CENTER,
                                                    GridBagConstraints.BOTH,
                                                    new Insets(0, 0, 0, 0), 0,
                                                    0));
        rightPanel.add(btnSetDescription,
                       new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
                                              , GridBagConstraints.NORTHWEST,
                                              GridBagConstraints.NONE,
                                              new Insets(8, 2, 2, 2), 0, 0));
        rightPanel.add(btnTypeEditCB,
                       new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0
                                              , GridBagConstraints.SOUTH,
                                              GridBagConstraints.NONE,
                                              new Insets(2, 2, 2, 7), 0, 0));
        rightPanel.add(btnTypeEdit,
                       new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0
                                              , GridBagConstraints.CENTER,
                                              GridBagConstraints.NONE,
                                              new Insets(2, 2, 2, 7), 0, 0));
        // Binds the lists to the initially empty vectors; selections replace them later.
        listServiceType.setListData(serviceTypeListData);
        listFilters.setListData(filterListData);

        // The order of these items is the index mapping used by setViewData and
        // comboRange_actionPerformed.
        comboRange.setModel(new DefaultComboBoxModel<String>(
            new String[] {
                "Local",
                "Wide-area",
                "Local and wide-area"}));
      }

    /**
     * Sets the data for this view editor (in the form of a
     * {@link hu.lanlerex.irt.jgrid.browser.ViewData} object, which can be modified here.
     * @param viewData ViewData
     */
    public void setViewData(ViewData viewData) {
        // Stored before the combo is set because setSelectedIndex fires the combo's action
        // listener, comboRange_actionPerformed, which writes the range back into viewData.
        this.viewData = viewData;
        // A range other than the three constants leaves the combo as it was.
        switch (viewData.getRange()) {
          case ViewData.RANGE_LOCAL:
                comboRange.setSelectedIndex(0);
                break;
          case ViewData.RANGE_WIDEAREA:
                comboRange.setSelectedIndex(1);
                break;
          case ViewData.RANGE_BOTH:
                comboRange.setSelectedIndex(2); break;
        }
        // Rebuilds the tree from the new data and selects its root.
        initTree();
    }

    /**
     * Asks for an entry class name and adds an attribute of that type to the selected expression.
     * When the name was typed rather than picked, it is also remembered in the chooser and the
     * entries file. The attribute panel is then rebuilt from the expression's attributes.
     */
    void btnAttributesAdd_actionPerformed(ActionEvent e) {
        // The chooser is centred over this dialog. With this dialog at (100, 50) and 600 by 700 in
        // size, and a chooser of 300 by 200, x = 100 + (600 - 300) / 2 = 250 and y = 50 + (700 -
        // 200) / 2 = 300.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        int x = (int)getLocation().getX() +
            (getWidth() - entryComboDialog.getWidth()) / 2;
        int y = (int)getLocation().getY() +
            (getHeight() - entryComboDialog.getHeight()) / 2;
        // A correction is made only when the start itself lies beyond the screen's width or
        // height; x is then set to the screen width minus the chooser's width.
        if (x > screenSize.width) {
            x = screenSize.width - entryComboDialog.getWidth();
        }
        if (y > screenSize.height) {
            y = screenSize.height - entryComboDialog.getHeight();
        }
        entryComboDialog.setLocation(x, y);
        entryComboDialog.setVisible(true);

        // The selection is read once setVisible returns. A canceled chooser leaves everything
        // unchanged.
        ComboDialog.ComboSelection sel = entryComboDialog.
             getSelectedValue();
        if (entryComboDialog.isCanceled()) {
            return;
        }
        String strsel = (String)sel.getSelection();
        // A null result from addAttr adds nothing to the expression and writes nothing to the
        // file.
        Entry newAttr = viewAttributeTreePanel.addAttr(strsel);
        if (newAttr != null) {
            selectedSubviewData.addAttribute(newAttr);
            // Only names not already offered are written, so names picked from the list are not
            // appended again.
            if (!sel.isInTheList()) {
                entryComboDialog.addListValue(strsel);
                // Same path that initEntryComboDialog reads: configuration directory, platform
                // separator, ENTRY_FILENAME.
                String homedir = MainFrame.getConfigDir();
                String sep = System.getProperty("file.separator");
                try {
                    // Opened in append mode so earlier names stay. A write failure is ignored, and
                    // then only the in-memory list keeps the name.
                    FileOutputStream fos =
                        new FileOutputStream(
                        homedir + sep + ENTRY_FILENAME, true);
                    PrintWriter out = new PrintWriter(fos, true /* auto-flush */);
                    out.println(strsel);
                    out.close();
                } catch (IOException ex) {
                }

            }
        }
        // Rebuilt from the expression's attributes, so the panel shows the stored set after the
        // add.
        viewAttributeTreePanel =
            new ViewAttributeTreePanel((Entry[])selectedSubviewData.getServiceAttributes().
                               toArray(new Entry[0]), this);
        jPanel4.removeAll();
        jPanel4.add(viewAttributeTreePanel, BorderLayout.CENTER, 0);
        setVisible(true);
    }

    /**
     * removeAttr returns the entry taken off the panel, or null. On null the expression is left as
     * it is.
     */
    void btnAttributesRemove_actionPerformed(ActionEvent e) {
        Entry removedAttr = viewAttributeTreePanel.removeAttr();
        if (removedAttr != null) {
            selectedSubviewData.removeAttribute(removedAttr);
        }
    }

    /**
     * Adds an interface to the selected expression. A name the class loader can find is stored
     * without a codebase. Otherwise the user is asked for a codebase URL until one parses or the
     * prompt is canceled.
     */
    void btnTypeAdd_actionPerformed(ActionEvent e) {
        String result =
            JOptionPane.showInputDialog(this,
                                                "Enter an interface name",
                                                "Add an interface",
                                                JOptionPane.QUESTION_MESSAGE);
        CodebasedClass cclass = null;
        // Cancel returns null and an empty entry has length 0; in both cases cclass stays null and
        // nothing is added.
        if ( (result == null) || (result.length() == 0)) {
            // simply nothing happens
        } else {
            URL[] urlz = null;
            try {
                // Succeeds only when the name resolves through the class loader of this class.
                Class.forName(result);
                cclass = new CodebasedClass(result,
                    this.getClass().getClassLoader(), true);
            } catch (ClassNotFoundException ex) {
                boolean okay = false;
                // Loops until a URL parses or the prompt is canceled. A malformed entry shows an
                // error and asks again.
                while (!okay) {
                    String url = (String)JOptionPane.
                        showInputDialog(this,
                                        "Enter the URL of the codebase for the class",
                                        "Set codebase",
                                        JOptionPane.QUESTION_MESSAGE,
                                        null, null, "http://");
                    // Canceling the URL prompt ends the loop with urlz still null, and the add is
                    // abandoned below.
                    if (url == null) {
                        okay = true;
                    } else {
                        try {
                            urlz = new URL[] {new URL(url)};
                            okay = true;
                        } catch (MalformedURLException ex1) {
                            JOptionPane.showMessageDialog(this,
                                "Invalid URL entered",
                                "invalid URL", JOptionPane.ERROR_MESSAGE);
                        }
                    }
                }
                if (urlz == null) {
                    return;
                }
                cclass = new CodebasedClass(result, urlz,
                                            this.getClass().getClassLoader(), true);
            }
        }
        // The new type goes into serviceTypeListData, and the list is then redrawn from the
        // expression's getServiceTypes().
        if (cclass != null) {
             serviceTypeListData.add(cclass);
             listServiceType.setListData(selectedSubviewData.getServiceTypes());
        }
    }

    /**
     * Removes the selected interface from the expression after a yes/no confirmation. With nothing
     * selected, only a warning is shown.
     */
    void btnTypeRemove_actionPerformed(ActionEvent e) {
        Object value = listServiceType.getSelectedValue();
        if (value == null) {
            JOptionPane.showMessageDialog(this,
                "Select an interface to remove first",
                "Warning",
                JOptionPane.WARNING_MESSAGE);
        } else {
            // List entries are CodebasedClass objects, as added by btnTypeAdd_actionPerformed.
            CodebasedClass clazz = (CodebasedClass)value;
            int result = JOptionPane.showConfirmDialog(this,
                "Do tou really want to remove interface " + value,
                "Query",
                JOptionPane.YES_NO_OPTION);
            // Only an explicit Yes removes the interface; No or closing the prompt keeps it.
            if (result == JOptionPane.YES_OPTION) {
                selectedSubviewData.removeType(clazz);
                listServiceType.
                    setListData(selectedSubviewData.getServiceTypes());
            }
        }
    }

    /**
     * Only hides the dialog; the handlers change the data objects as each edit is made.
     */
    void btnClose_actionPerformed(ActionEvent e) {
        setVisible(false);
    }

    void comboServiceID_focusLost(FocusEvent e) {
    }

    /**
     * Sets the selected expression's service ID from the combo's editor text. An empty text clears
     * it; any other text is parsed as a UUID and split into its two 64-bit halves for the
     * ServiceID. Nothing happens while a logical node is selected.
     */
    void btnSetServiceID_actionPerformed(ActionEvent e) {
        if (selectedSubviewData != null) {
            // The editor item is read rather than the selected item, so text that was typed but
            // not committed still counts.
            if (comboServiceID.getEditor().getItem().toString().equals("")) {
                selectedSubviewData.setServiceID(null);
            } else {
                try {
                    Uuid uuid = UuidFactory.create(
                        (String)comboServiceID.getEditor().getItem());
                    selectedSubviewData.
                        setServiceID(new ServiceID(uuid.getMostSignificantBits(),
                        uuid.getLeastSignificantBits()));
                } catch (Exception ex) {
                    // Any failure while parsing, e.g. text not in UUID form, keeps the old ID and
                    // shows the exception message.
                    JOptionPane.showMessageDialog(this,
                                                  "Invalid format for a service ID. - " +
                                                  ex.getMessage(),
                                                  "Warning",
                                                  JOptionPane.WARNING_MESSAGE);
                }
            }
        }
    }

    /**
     * Applies the description field to whichever node is selected and repaints that node, so its
     * label shows the new text.
     */
    void btnSetDescription_actionPerformed(ActionEvent e) {
        if (selectedViewData != null) {
            selectedViewData.setDescription(edDescription.getText());
            ((DefaultTreeModel)viewTree.getModel()).nodeChanged( (TreeNode)viewTree.getLastSelectedPathComponent());
        } else if (selectedSubviewData != null) {
            selectedSubviewData.setDescription(edDescription.getText());
            ((DefaultTreeModel)viewTree.getModel()).nodeChanged( (TreeNode)viewTree.getLastSelectedPathComponent());
        }
    }

    /**
     * Removes the selected node and its data after confirmation, then selects the parent. The root
     * cannot reach here, because the button is disabled for it and its parent path would be null.
     */
    void btnRemoveViewPart_actionPerformed(ActionEvent e) {
        int result =
            JOptionPane.showConfirmDialog(this,
                                          "Do tou really want to remove the selected view?"
                                          , "Query", JOptionPane.YES_NO_OPTION);
        if (result == JOptionPane.YES_OPTION) {
            // The parent path is taken before removal, while the selection still points at the
            // node.
            TreePath parentPath = viewTree.getSelectionPath().getParentPath();
            ((SubviewTreeModel)viewTree.getModel()).
                removeServiceNodeFromTree((
                    DefaultMutableTreeNode)viewTree.getSelectionPath().
                    getLastPathComponent());
            // The parent is selected then, so the editors and buttons follow it.
            viewTree.setSelectionPath(parentPath);
            handleViewEditTreeEvent((DefaultMutableTreeNode)parentPath.getLastPathComponent());
        }
    }

    /**
     * Adds a new expression as the last child of the selected logical node, then selects it and
     * loads it into the editors. Nothing happens unless a logical node is selected.
     */
    void btnAddExpression_actionPerformed(ActionEvent e) {
        if (selectedViewData != null) {
            DefaultMutableTreeNode newnode =
                ((SubviewTreeModel)viewTree.getModel()).
                    addNode(
                    (DefaultMutableTreeNode)viewTree.getSelectionPath().
                    getLastPathComponent(),
                    new SubviewData("New expression"), true);
            // The new node's path is the selection path plus one element: a selection [root, OR
            // node] of length 2 gives a 3-element path ending with the new node.
            Object[] selpath = viewTree.getSelectionPath().getPath();
            int pathlen = selpath.length;
            Object[] path = new Object[pathlen + 1];
            System.arraycopy(selpath, 0, path, 0, pathlen);
            path[pathlen] = newnode;
            TreePath newpath = new TreePath(path);
            // scrollPathToVisible also expands the parent, so the new row can be shown.
            viewTree.scrollPathToVisible(newpath);
            viewTree.setSelectionPath(newpath);
            // Called directly because setSelectionPath does not run the mouse handler that
            // normally loads the editors.
            handleViewEditTreeEvent(newnode);
        }
    }

    /**
     * Adds a new logical node under the selected one, with its mode chosen in ViewAndOrDialog,
     * then selects it.
     */
    void btnAddLogical_actionPerformed(ActionEvent e) {
        if (selectedViewData != null) {
            int opmode = ViewAndOrDialog.getValue(this);
            if (opmode == -1) {
                return; // Uups! Pressed cancel.
            }
            ViewData newview = null;
            // Any result other than AND, apart from -1, makes an OR node.
            if (opmode == ViewData.AND) {
                newview = new ViewData(ViewData.AND);
            } else {
                newview = new ViewData(ViewData.OR);
            }
            DefaultMutableTreeNode newnode =
                ((SubviewTreeModel)viewTree.getModel()).
                    addNode(
                    (DefaultMutableTreeNode)viewTree.getSelectionPath().
                    getLastPathComponent(), newview, true);
            Object[] selpath = viewTree.getSelectionPath().getPath();
            int pathlen = selpath.length;
            Object[] path = new Object[pathlen + 1];
            System.arraycopy(selpath, 0, path, 0, pathlen);
            path[pathlen] = newnode;
            TreePath newpath = new TreePath(path);
            viewTree.scrollPathToVisible(newpath);
            viewTree.setSelectionPath(newpath);
            // Loads the new node's controls, which enables the logical-node buttons for it.
            handleViewEditTreeEvent(newnode);
        }
    }

    /**
     * Switches the selected logical node between AND and OR; a node in another mode is left as it
     * is. The selected node is repainted in every case, so its label follows the mode.
     */
    void btnToggleAndOr_actionPerformed(ActionEvent e) {
        if (selectedViewData != null) {
            if (selectedViewData.getOpMode() == ViewData.AND) {
                selectedViewData.setOpMode(ViewData.OR);
            } else if (selectedViewData.getOpMode() == ViewData.OR) {
                selectedViewData.setOpMode(ViewData.AND);
            }
        }
        ((DefaultTreeModel)viewTree.getModel()).
            nodeChanged( (TreeNode)viewTree.getLastSelectedPathComponent());
    }

    /**
     * Builds the entry chooser and fills it from the entries file in the configuration directory.
     * A missing or unreadable file leaves the list empty.
     */
    private void initEntryComboDialog() {
        entryComboDialog = new ComboDialog();
        Vector entryList = new Vector();
        String homedir = MainFrame.getConfigDir();
        String sep = System.getProperty("file.separator");
        try {
            BufferedReader fin =
                new BufferedReader(new FileReader(
                    homedir + sep + ENTRY_FILENAME));
            String line = fin.readLine();
            while (line != null) {
                String st = line.trim();

                // Blank lines and lines whose first non-blank character is in the regex's bracket
                // set, such as '#', ';' or '/', are skipped as comments.
                if (!st.equals("") && !st.matches("\\s*[#;/{2}].*")) {
                    try {
                        // A name is kept only if Class.forName finds it. ClassNotFoundException
                        // drops the line silently, so names of classes that cannot be loaded never
                        // reach the chooser; duplicate lines are all kept.
                        if (Class.forName(line) != null) {
                            entryList.add(line);
                        }
                    } catch (ClassNotFoundException ex1) {
                    }
                }
                line = fin.readLine();
            }
            fin.close();
        } catch (IOException ex) {
        }
        // Whatever was read before a failure is still used.
        entryComboDialog.setListValues(entryList);
        entryComboDialog.setEditable(true);
    }

    /**
     * Requires an expression to be selected, since the panel is null while a logical node is
     * selected.
     */
    void btnAttributesEdit_actionPerformed(ActionEvent e) {
        viewAttributeTreePanel.editCurrentField();
    }

    /**
     * Opens the filter editor on a new filter whose root is CompositeFilter(1), named New filter.
     * The editor is centred over this dialog the same way as the attribute chooser.
     */
    void btnFiltersAdd_actionPerformed(ActionEvent e) {
        // Created on first use and kept for later Add and Edit calls.
        if (filterEditorDialog == null) {
            filterEditorDialog = new FilterEditorDialog();
        }
        filterEditorDialog.setModal(true);
        ServiceItemFilterData fdata = new ServiceItemFilterData(new CompositeFilter(1), "New filter");
        filterEditorDialog.setRootFilterData(fdata);
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Same centring arithmetic as btnAttributesAdd_actionPerformed, using the filter editor's
        // size.
        int x = (int)getLocation().getX() +
            (getWidth() - filterEditorDialog.getWidth()) / 2;
        int y = (int)getLocation().getY() +
            (getHeight() - filterEditorDialog.getHeight()) / 2;
        if (x > screenSize.width) {
            x = screenSize.width - filterEditorDialog.getWidth();
        }
        if (y > screenSize.height) {
            y = screenSize.height - filterEditorDialog.getHeight();
        }
        filterEditorDialog.setLocation(x, y);
        // The editor is modal, so this call blocks. The filter is appended if it closed with OK.
        filterEditorDialog.setVisible(true);

        if (filterEditorDialog.getModalResult() == JOptionPane.OK_OPTION)
            filterListData.add(fdata);
        // Redrawn even when the editor was canceled, which leaves the list unchanged.
        listFilters.setListData(filterListData);
    }

    /**
     * Opens the selected filter in the editor and redraws the list when the editor closes. The
     * selected object itself is handed over, and the modal result is not checked. Nothing happens
     * without a selection.
     */
    void btnFiltersEdit_actionPerformed(ActionEvent e) {
        if (filterEditorDialog == null) {
            filterEditorDialog = new FilterEditorDialog();
        }
        if (listFilters.getSelectedValue() == null) {
            return;
        }
        ServiceItemFilterData fdata = (ServiceItemFilterData)listFilters.
            getSelectedValue();
        filterEditorDialog.setRootFilterData(fdata);
        filterEditorDialog.setModal(true);
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        int x = (int)getLocation().getX() +
            (getWidth() - filterEditorDialog.getWidth()) / 2;
        int y = (int)getLocation().getY() +
            (getHeight() - filterEditorDialog.getHeight()) / 2;
        if (x > screenSize.width) {
            x = screenSize.width - filterEditorDialog.getWidth();
        }
        if (y > screenSize.height) {
            y = screenSize.height - filterEditorDialog.getHeight();
        }
        filterEditorDialog.setLocation(x, y);
        filterEditorDialog.setVisible(true);

        listFilters.setListData(filterListData);
    }

    /**
     * Vector.remove(Object) drops the first element equal to the selection, so of several equal
     * entries the first one goes.
     */
    void btnFiltersRemove_actionPerformed(ActionEvent e) {
        if (listFilters.getSelectedValue() == null) {
            return;
        }
        filterListData.remove(listFilters.getSelectedValue());
        listFilters.setListData(filterListData);
    }

    /**
     * Writes the chosen range into viewData; index -1 (no selection) matches no case and changes
     * nothing. This also fires when setViewData sets the index.
     */
    void comboRange_actionPerformed(ActionEvent e) {
        switch (comboRange.getSelectedIndex()) {
          case 0: viewData.setRange(ViewData.RANGE_LOCAL); break;
          case 1: viewData.setRange(ViewData.RANGE_WIDEAREA); break;
          case 2: viewData.setRange(ViewData.RANGE_BOTH); break;
        }
    }

    /**
     * Renames the selected interface to the text entered, then redraws the list. Canceling leaves
     * it unchanged.
     */
    void btnTypeEdit_actionPerformed(ActionEvent e) {
        Object value = listServiceType.getSelectedValue();
        if (value == null) {
            JOptionPane.showMessageDialog(this,
                                          "Select an interface first",
                                          "Warning",
                                          JOptionPane.WARNING_MESSAGE);
        } else {
            CodebasedClass clazz = (CodebasedClass)value;
            String result =
                (String)JOptionPane.showInputDialog(this,
                                                    "Interface:",
                                                    "Modify interface",
                                                    JOptionPane.QUESTION_MESSAGE,
                                                    null, null,
                                                    clazz.getClassName());
            // null means the prompt was canceled, so nothing is changed or redrawn.
            if (result == null) {
                return;
            } else {
                clazz.setClassName(result, true);
            }
        }
        listServiceType.setListData(selectedSubviewData.getServiceTypes());
    }

    /**
     * Edits the first codebase URL of the selected interface, asking again until the entry parses
     * or is canceled. An interface whose codebase array is empty is not edited, but the list is
     * still redrawn.
     */
    void btnTypeEditCB_actionPerformed(ActionEvent e) {
        Object value = listServiceType.getSelectedValue();
        if (value == null) {
            JOptionPane.showMessageDialog(this,
                                          "Select an interface first",
                                          "Warning",
                                          JOptionPane.WARNING_MESSAGE);
        } else {
            CodebasedClass clazz = (CodebasedClass)value;
            URL[] urlz = clazz.getCodebaseURLs();
            if (urlz.length != 0) {
                boolean okay = false;
                URL newUrl = null;
                while (!okay) {
                    String result =
                        (String)JOptionPane.showInputDialog(this,
                                                            "Codebase URL:",
                                                            "Modify codebase",
                                                            JOptionPane.QUESTION_MESSAGE,
                                                            null, null,
                                                            urlz[0].toExternalForm());
                    // Canceling returns at once and leaves the codebase unchanged.
                    if (result == null) {
                        return;
                    } else {
                        try {
                            newUrl = new URL(result);
                            okay = true;
                        } catch (MalformedURLException ex) {
                            JOptionPane.showMessageDialog(this,
                                "Invalid URL entered",
                                "invalid URL", JOptionPane.ERROR_MESSAGE);
                        }
                    }
                }
                // Only urlz[0] is passed as the URL to replace, so any further URLs are not
                // offered for editing.
                clazz.changeCodebaseURL(urlz[0], newUrl, true);
            }
            listServiceType.setListData(selectedSubviewData.getServiceTypes());
        }
    }
}
