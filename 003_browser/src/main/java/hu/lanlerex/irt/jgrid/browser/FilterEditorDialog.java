/*
 * Lets a user edit a tree of ServiceItemFilter objects: AND/OR/NOT composites holding other
 * filters, and string or numeric value filters that test one public field of an attribute class.
 * The left pane shows a JTree that FilterTreeModel builds from the filter in a
 * ServiceItemFilterData, and the right pane shows the selected node's settings. Selecting another
 * node first writes the form into the previous filter through applyFilterData, then loads the new
 * one through setFilterData. Each node's filter is the same object its parent composite lists, or
 * rootFilterData's filter for the root, so each replacement updates both. setRootFilterData must
 * come before use.
 */
package hu.lanlerex.irt.jgrid.browser;

import hu.lanlerex.irt.jgrid.util.JExceptionPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import jgrid.core.filter.CompositeFilter;
import jgrid.core.filter.FilterBase;
import jgrid.core.filter.NumericValueFilter;
import jgrid.core.filter.StringFilter;

import net.jini.lookup.ServiceItemFilter;

public class FilterEditorDialog extends JDialog
{
  JPanel panel = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();
  /**
   * The left side holds jPanel1 with the tree and the Add and Remove buttons, and the right side
   * holds jPanel2 with the settings of the selected filter.
   */
  JSplitPane jSplitPane1 = new JSplitPane();
  JPanel jPanel1 = new JPanel();
  JPanel jPanel2 = new JPanel();
  TitledBorder titledBorder1;
  JTree filterTree = new JTree();
  BorderLayout borderLayout2 = new BorderLayout();
  JPanel jPanel3 = new JPanel();
  JButton btnAdd = new JButton();
  JButton btnRemove = new JButton();
  GridLayout gridLayout1 = new GridLayout();
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  JComboBox comboFilterType = new JComboBox();
  JLabel jLabel1 = new JLabel();
  ButtonGroup buttonGroup1 = new ButtonGroup();
  JPanel panelCompositeFilterProperties = new JPanel();
  JRadioButton rbNot = new JRadioButton();
  JRadioButton rbAnd = new JRadioButton();
  JRadioButton rbOr = new JRadioButton();
  JPanel panelValueFilterProperties = new JPanel();
  GridBagLayout gridBagLayout2 = new GridBagLayout();
  JLabel lbOperator = new JLabel();
  JLabel lbAttType = new JLabel();
  JTextField tfAttributeField = new JTextField();
  JComboBox comboOperator = new JComboBox();
  JTextField tfValue2 = new JTextField();
  JLabel lbVal2 = new JLabel();
  JLabel lbAttField = new JLabel();
  JTextField tfAttributeType = new JTextField();
  JTextField tfValue1 = new JTextField();
  JLabel lbVal1 = new JLabel();
  Border border1;
  TitledBorder titledBorder2;
  Border border2;
  TitledBorder titledBorder3;
  JButton btnApply = new JButton();
  /**
   * filterTree_valueChanged keeps these three in step: the selected node, the filter it wraps, and
   * the filter of its parent node. currentParentFilter is null when the root is selected, and
   * applyFilterData then writes to rootFilterData instead of a parent's list.
   */
  ServiceItemFilter currentSelectedFilter = null;
  ServiceItemFilter currentParentFilter = null;
  DefaultMutableTreeNode currentSelectedNode = null;
  /**
   * Created in initValues with a null root, so the tree stays empty until setRootFilterData gives
   * it one.
   */
  FilterTreeModel filterTreeModel = null;

  /**
   * Gives CLOSED_OPTION until OK or Cancel sets OK_OPTION or CANCEL_OPTION. Closing the window
   * only hides the dialog, so the value stays as it was.
   */
  public int getModalResult()
  {
    return modalResult;
  }

  /**
   * Wraps one filter as a tree node's user object, so the JTree shows the text from toString while
   * the filter stays reachable through getFilter.
   */
  class FilterNodeObject
  {
    ServiceItemFilter filter = null;
    DefaultMutableTreeNode node = null;
    String name = null;

    public FilterNodeObject(ServiceItemFilter filter)
    {
      this.filter = filter;
    }

    @Override
    public String toString()
    {
      if (filter instanceof CompositeFilter)
      {
        CompositeFilter cf = (CompositeFilter) filter;

        // composite operators: 1 = AND, 2 = OR, 3 = NOT
        switch (cf.getOperator())
        {
          case 1:
            return "AND";
          case 2:
            return "OR";
          case 3:
            return "NOT";
          default:
            return "This shouldn't be reached";
        }
      } else
      {
        // A value filter's label is the last two dot-separated parts of its own text: the text
        // "a.b.c" splits into {"a", "b", "c"} and gives "b.c". The text needs at least one dot,
        // because ss.length - 2 must not be negative.
        String s = filter.toString();

        String[] ss = s.split("\\.");

        return ss[ss.length - 2] + "." + ss[ss.length - 1];
      }
    }

    public ServiceItemFilter getFilter()
    {
      return filter;
    }
  }

  /**
   * Mirrors a filter tree as DefaultMutableTreeNodes, one node per filter, with a composite's
   * child nodes in the order of its filter list.
   */
  class FilterTreeModel extends DefaultTreeModel implements TreeModelListener
  {
    /**
     * Holds the node built by setRootFilter, which is also given to DefaultTreeModel through
     * setRoot.
     */
    DefaultMutableTreeNode root = null;

    public FilterTreeModel(TreeNode root)
    {
      super(root);
    }

    /**
     * Appends a node for child as the last child of parent through insertNodeInto, which tells the
     * tree about the insert. For a composite it then walks the filter list depth first, so the
     * whole subtree gets nodes. Value filters get no child nodes. Returns the node made for child.
     */
    public DefaultMutableTreeNode addNode(DefaultMutableTreeNode parent, ServiceItemFilter child)
    {
      DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(new FilterNodeObject(child));

      insertNodeInto(childNode, parent, parent.getChildCount());

      if (child instanceof CompositeFilter)
      {
        CompositeFilter cf = (CompositeFilter) child;

        Iterator iter = cf.getFilterList().iterator();

        while (iter.hasNext())
        {
          ServiceItemFilter filter = (ServiceItemFilter) iter.next();

          addNode(childNode, filter);
        }
        return childNode;
      } else
        return childNode;
    }

    public void treeNodesChanged(TreeModelEvent e)
    {
    }

    public void treeNodesInserted(TreeModelEvent e)
    {
    }

    public void treeNodesRemoved(TreeModelEvent e)
    {
    }

    public void treeStructureChanged(TreeModelEvent e)
    {
    }

    /**
     * Builds a new root node for filter and, for a composite, all nodes below it. setRoot then
     * fires a structure change for the whole tree. It is called after the children are added, so
     * the tree picks them all up.
     */
    protected void setRootFilter(ServiceItemFilter filter)
    {
      root = new DefaultMutableTreeNode(new FilterNodeObject(filter));

      if (filter instanceof CompositeFilter)
      {
        CompositeFilter cf = (CompositeFilter) filter;

        Iterator iter = cf.getFilterList().iterator();

        while (iter.hasNext())
        {
          ServiceItemFilter next = (ServiceItemFilter) iter.next();

          addNode(root, next);
        }
      }

      setRoot(root);
    }
  }

  /**
   * jbInit builds and places the widgets, pack sizes the dialog to them, and initValues fills the
   * two combo boxes and installs an empty FilterTreeModel. An exception in any step is printed,
   * and the dialog stays as far as it got. jbInit sets the title to "Filter editor" and modal to
   * false, which replaces the title and modal given here.
   */
  public FilterEditorDialog(Frame frame, String title, boolean modal)
  {
    super(frame, title, modal);
    try
    {
      jbInit();
      pack();
      initValues();
    } catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  /**
   * Makes a dialog with no owner frame.
   */
  public FilterEditorDialog()
  {
    this(null, "", false);
  }

  /**
   * Creates the borders, sets texts and sizes, registers the listener adapters and places every
   * widget. By gridy, jPanel2 stacks the filter type row, the composite panel, the value panel and
   * the Apply button. The value panel stacks attribute type, attribute field, operator, the two
   * value labels, the two value fields and the ignore-case box.
   */
  private void jbInit() throws Exception
  {
    titledBorder1 = new TitledBorder("");
    border1 = BorderFactory.createLineBorder(SystemColor.controlText, 1);
    titledBorder2 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(136, 152, 174)), "Composite type");
    border2 = BorderFactory.createEtchedBorder(Color.white, new Color(136, 152, 174));
    titledBorder3 = new TitledBorder(border2, "Value (String or numeric) filter");
    panel.setLayout(borderLayout1);
    jSplitPane1.setDebugGraphicsOptions(0);
    jSplitPane1.setDoubleBuffered(true);
    jSplitPane1.setBottomComponent(jPanel2);
    jSplitPane1.setContinuousLayout(true);
    jPanel1.setMinimumSize(new Dimension(100, 10));
    jPanel1.setPreferredSize(new Dimension(100, 10));
    jPanel1.setLayout(borderLayout2);
    btnAdd.setText("Add");
    btnAdd.addActionListener(new FilterEditorDialog_btnAdd_actionAdapter(this));
    btnRemove.setText("Remove");
    btnRemove.addActionListener(new FilterEditorDialog_btnRemove_actionAdapter(this));
    jPanel3.setLayout(gridLayout1);
    gridLayout1.setColumns(1);
    gridLayout1.setHgap(10);
    gridLayout1.setRows(2);
    gridLayout1.setVgap(0);
    borderLayout2.setVgap(10);
    jPanel2.setLayout(gridBagLayout1);
    jLabel1.setText("Filter type:");
    rbNot.setText("NOT");
    rbAnd.setText("AND");
    rbOr.setText("OR");
    panelValueFilterProperties.setBorder(titledBorder3);
    panelValueFilterProperties.setDoubleBuffered(true);
    panelValueFilterProperties.setMaximumSize(new Dimension(32767, 32767));
    panelValueFilterProperties.setLayout(gridBagLayout2);
    lbOperator.setText("Operator:");
    lbAttType.setText("Attribute type:");
    tfAttributeField.setPreferredSize(new Dimension(150, 19));
    tfAttributeField.setText("");
    tfValue2.setPreferredSize(new Dimension(90, 19));
    lbVal2.setText("value 2:");
    lbAttField.setText("Attribute field:");
    tfAttributeType.setPreferredSize(new Dimension(150, 19));
    tfAttributeType.setCaretPosition(0);
    tfAttributeType.setText("");
    tfValue1.setPreferredSize(new Dimension(90, 19));
    tfValue1.setText("");
    lbVal1.setText("value 1:");
    panelCompositeFilterProperties.setBorder(titledBorder2);
    btnApply.setMaximumSize(new Dimension(73, 23));
    btnApply.setText("Apply changes");
    btnApply.addActionListener(new FilterEditorDialog_btnApply_actionAdapter(this));
    panel.setMinimumSize(new Dimension(420, 330));
    panel.setPreferredSize(new Dimension(500, 400));
    comboFilterType.addActionListener(new FilterEditorDialog_comboFilterType_actionAdapter(this));
    filterTree.addTreeSelectionListener(new FilterEditorDialog_filterTree_treeSelectionAdapter(this));
    cbIgnoreCase.setText("Ignore case");
    jPanel2.setPreferredSize(new Dimension(250, 294));
    // HIDE_ON_CLOSE keeps the dialog, its form and its tree for the next use. Only OK and Cancel
    // also drop the filter references.
    setDefaultCloseOperation(HIDE_ON_CLOSE);
    setModal(false);
    setResizable(true);
    setTitle("Filter editor");
    // jPanel4 is the bottom button row, with OK at gridx 0 and Cancel (jButton1) at gridx 1.
    // jPanel5 is the top row that holds the filter name.
    jPanel4.setLayout(gridBagLayout3);
    jButton1.setMaximumSize(new Dimension(73, 23));
    jButton1.setMinimumSize(new Dimension(73, 23));
    jButton1.setPreferredSize(new Dimension(73, 23));
    jButton1.setVerifyInputWhenFocusTarget(true);
    jButton1.setMnemonic('0');
    jButton1.setText("Cancel");
    jButton1.addActionListener(new FilterEditorDialog_jButton1_actionAdapter(this));
    btnOk.setMaximumSize(new Dimension(73, 23));
    btnOk.setMinimumSize(new Dimension(73, 23));
    btnOk.setPreferredSize(new Dimension(73, 23));
    btnOk.setText("OK");
    btnOk.addActionListener(new FilterEditorDialog_btnOk_actionAdapter(this));
    jPanel4.setDoubleBuffered(true);
    jLabel2.setText("Name of the filter:");
    tfFilterName.setMaximumSize(new Dimension(164, 19));
    tfFilterName.setMinimumSize(new Dimension(164, 19));
    tfFilterName.setPreferredSize(new Dimension(164, 19));
    tfFilterName.setText("");
    getContentPane().add(panel);
    panel.add(jSplitPane1, BorderLayout.CENTER);
    jPanel3.add(btnAdd, null);
    jPanel3.add(btnRemove, null);
    panel.add(jPanel4, BorderLayout.SOUTH);
    jPanel4.add(jButton1, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(8, 4, 8, 0), 0, 0));
    jPanel4.add(btnOk, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(8, 0, 8, 4), 0, 0));
    panel.add(jPanel5, BorderLayout.NORTH);
    jPanel5.add(jLabel2, null);
    jPanel5.add(tfFilterName, null);
    jPanel1.add(filterTree, BorderLayout.CENTER);
    jPanel1.add(jPanel3, BorderLayout.SOUTH);
    jSplitPane1.add(jPanel2, JSplitPane.RIGHT);
    jSplitPane1.add(jPanel1, JSplitPane.LEFT);
    jPanel2.add(comboFilterType, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 4, 16, 0), 120, 0));
    jPanel2.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 16, 0), 0, 0));
    jPanel2.add(panelCompositeFilterProperties, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    panelCompositeFilterProperties.add(rbNot, null);
    panelCompositeFilterProperties.add(rbAnd, null);
    panelCompositeFilterProperties.add(rbOr, null);
    jPanel2.add(panelValueFilterProperties, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(8, 0, 0, 0), 10, 0));
    panelValueFilterProperties.add(lbAttField, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(8, 0, 0, 0), 0, 0));
    panelValueFilterProperties.add(lbVal1, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(8, 4, 0, 0), 0, 0));
    panelValueFilterProperties.add(lbVal2, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(8, 0, 0, 4), 0, 0));
    panelValueFilterProperties.add(lbOperator, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(8, 0, 0, 0), 0, 0));
    panelValueFilterProperties.add(tfValue2, new GridBagConstraints(1, 4, 1, 2, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(4, 0, 4, 4), 0, 0));
    panelValueFilterProperties.add(tfValue1, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(4, 4, 0, 0), 0, 0));
    panelValueFilterProperties.add(lbAttType, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(4, 0, 0, 0), 0, 0));
    panelValueFilterProperties.add(tfAttributeField, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(8, 0, 0, 0), 0, 0));
    panelValueFilterProperties.add(tfAttributeType, new GridBagConstraints(1, 0, 2, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(4, 0, 0, 0), 0, 0));
    panelValueFilterProperties.add(comboOperator, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(8, 0, 0, 0), 0, 0));
    panelValueFilterProperties.add(cbIgnoreCase, new GridBagConstraints(0, 5, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    jSplitPane1.setDividerLocation(131);
    // The group lets only one of NOT, AND and OR be selected at a time.
    buttonGroup1.add(rbNot);
    buttonGroup1.add(rbAnd);
    buttonGroup1.add(rbOr);
    jPanel2.add(btnApply, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
  }

  /**
   * Indexes into the list that initValues gives comboFilterType: 0 "Composite filter", 1 "String
   * filter", 2 "Numeric filter".
   */
  private final int COMPOSITE_FILTER = 0;
  private final int STRING_FILTER = 1;
  private final int NUMERIC_FILTER = 2;

  /**
   * Indexes into comboOperator's list, from "equals" at 0 to "open interval" at 6. A value
   * filter's operator code is the index plus one, so "closed interval" at CINT 5 is code 6.
   * setFilterData subtracts one and applyFilterData adds one.
   */
  private final int EQ = 0;
  private final int LESS = 1;
  private final int GREATER = 2;
  private final int LE = 3;
  private final int GE = 4;
  private final int CINT = 5;
  private final int OINT = 6;

  /**
   * These fields are declared after jbInit. Like every field initializer, they run before the
   * constructor body, so they already exist when jbInit uses them.
   */
  JCheckBox cbIgnoreCase = new JCheckBox();
  JPanel jPanel4 = new JPanel();
  GridBagLayout gridBagLayout3 = new GridBagLayout();
  JButton jButton1 = new JButton();
  JButton btnOk = new JButton();

  /**
   * Starts as CLOSED_OPTION, and only OK and Cancel set it.
   */
  private int modalResult = JOptionPane.CLOSED_OPTION;
  JPanel jPanel5 = new JPanel();
  JLabel jLabel2 = new JLabel();
  JTextField tfFilterName = new JTextField();
  /**
   * Holds the filter and description being edited. setRootFilterData sets it, applyFilterData
   * writes to it when the root's filter is replaced, and OK and Cancel clear it.
   */
  private ServiceItemFilterData rootFilterData;

  /**
   * Both combo lists must keep the order that the index constants above assume.
   */
  protected void initValues()
  {
    comboFilterType.setModel(new DefaultComboBoxModel(new String[]{"Composite filter", "String filter", "Numeric filter"}));
    comboOperator.setModel(new DefaultComboBoxModel(new String[]{"equals", "less", "greater", "less or equal", "greater or equal", "closed interval", "open interval"}));
    filterTree.setModel(filterTreeModel = new FilterTreeModel(null));
  }

  /**
   * Loads filter into the form. For a composite, only the type combo and the three radio buttons
   * are set, and the value fields keep their earlier text. For a value filter, the operator, type,
   * values, field name and class name are filled.
   */
  private void setFilterData(ServiceItemFilter filter)
  {
    if (filter instanceof CompositeFilter)
    {
      comboFilterType.setSelectedIndex(COMPOSITE_FILTER);
      rbAnd.setSelected(((CompositeFilter) filter).getOperator() == 1);
      rbOr.setSelected(((CompositeFilter) filter).getOperator() == 2);
      rbNot.setSelected(((CompositeFilter) filter).getOperator() == 3);
    } else
    {
      // The code minus one is the combo index: code 1 selects "equals" at index 0.
      comboOperator.setSelectedIndex(((FilterBase) filter).getOperator() - 1);

      if (filter instanceof NumericValueFilter)
      {
        comboFilterType.setSelectedIndex(NUMERIC_FILTER);
        NumericValueFilter nf = (NumericValueFilter) filter;
        if (nf.isIntervalFilter())
        {
          tfValue1.setText(nf.getMinValue().toString());
          tfValue2.setText(nf.getMaxValue().toString());
        } else
        {
          // A non-interval filter fills only tfValue1. tfValue2 keeps its old text, which
          // applyFilterData uses only for interval operators.
          tfValue1.setText(nf.getValue().toString());
        }
        tfAttributeField.setText(nf.getFieldName());
        // The full class name is shown because applyFilterData passes this text back to
        // Class.forName.
        tfAttributeType.setText(nf.getAttributeClass().getName());
        // Numeric filters have no ignore-case setting, so the box is cleared.
        cbIgnoreCase.setSelected(false);
      } else if (filter instanceof StringFilter)
      {
        comboFilterType.setSelectedIndex(STRING_FILTER);
        StringFilter sf = (StringFilter) filter;
        if (sf.isIntervalFilter())
        {
          tfValue1.setText(sf.getMinValue());
          tfValue2.setText(sf.getMaxValue());
        } else
        {
          tfValue1.setText(sf.getValue());
        }
        tfAttributeField.setText(sf.getFieldName());
        tfAttributeType.setText(sf.getAttributeClass().getName());
        cbIgnoreCase.setSelected(sf.isIgnoreCase());
      }
    }
  }

  /**
   * Writes the form into currentSelectedFilter, which callers first check is not null. A composite
   * whose type stays composite keeps its object and only changes operator. Any other change builds
   * a new filter that replaces the old one in the node and in the parent's list, or in
   * rootFilterData for the root. A value filter with the same class and field is changed in place
   * through setFilter. Reflection and number errors show a dialog and leave the filter as it was.
   */
  private void applyFilterData()
  {
    if (currentSelectedFilter instanceof CompositeFilter)
    {
      if (comboFilterType.getSelectedIndex() == COMPOSITE_FILTER)
      {
        // op stays 0 when no radio button is selected, and that 0 goes to setOperator as it is.
        int op = 0;

        if (rbAnd.isSelected())
          op = 1;
        else if (rbOr.isSelected())
          op = 2;
        else if (rbNot.isSelected())
          op = 3;

        ((CompositeFilter) currentSelectedFilter).setOperator(op);

        // nodeChanged makes the tree redraw the label that FilterNodeObject.toString derives from
        // the operator.
        filterTreeModel.nodeChanged(currentSelectedNode);

      } else
      {
        // The composite becomes a value filter here.
        ServiceItemFilter filter = null;
        String attrField = tfAttributeField.getText();
        String attrName = tfAttributeType.getText();

        try
        {
          // True for "closed interval" (index 5) and "open interval" (index 6).
          boolean isInterval = comboOperator.getSelectedIndex() == OINT ||
              comboOperator.getSelectedIndex() == CINT;
          String val1 = tfValue1.getText();
          String val2 = tfValue2.getText();
          // For example, "greater" at index 2 gives operator code 3.
          int op = comboOperator.getSelectedIndex() + 1;


          // getField finds only public fields. The field's declared type picks the kind, not the
          // type shown in the combo. A type that String can be assigned to, such as String or
          // Object, gives a StringFilter. Any other type gives a NumericValueFilter with Integer
          // values.
          if (Class.forName(attrName).getField(attrField).getType().isAssignableFrom(String.class))
          {
            if (isInterval)
            {
              filter = new StringFilter(Class.forName(attrName),
                                        attrField, val1, val2, op, cbIgnoreCase.isSelected());
            } else
            {
              filter = new StringFilter(Class.forName(attrName),
                                        attrField, val1, op, cbIgnoreCase.isSelected());
            }

          } else
          {
            if (isInterval)
            {
              // new Integer throws NumberFormatException for text that is not a whole number, such
              // as "" or "1.5". It is shown below as the reflection exceptions are.
              filter = new NumericValueFilter(Class.forName(attrName),
                                              attrField, new Integer(val1), new Integer(val2), op);
            } else
            {
              filter = new NumericValueFilter(Class.forName(attrName),
                                              attrField, new Integer(val1), op);
            }

          }
        } catch (ClassNotFoundException ex)
        {
          JExceptionPane.showExceptionDialog(this, "Class not found", "The given attribute class was not found (" + tfAttributeType.getText() + ")", ex);
        } catch (SecurityException ex)
        {
          JExceptionPane.showExceptionDialog(this, "Security exception", "Security exception occoured during loading the given attribute class", ex);
        } catch (NoSuchFieldException ex)
        {
          JExceptionPane.showExceptionDialog(this, "No such field", "The given attribute has no field named " + tfAttributeField.getText(), ex);
        } catch (NumberFormatException ex)
        {
          JExceptionPane.showExceptionDialog(this, "Invalid number", "The values of a numeric filter must be whole numbers", ex);
        }

        // After any caught exception filter is still null, so nothing below runs and the composite
        // keeps its subtree.
        if (filter != null)
        {
          // Only the node's user object changes, so the node keeps its place in the tree.
          currentSelectedNode.setUserObject(new FilterNodeObject(filter));
          filterTreeModel.nodeChanged(currentSelectedNode);

          // replace the previous filter in the parent's filter list, or the root's filter
          if (currentParentFilter != null)
          {
            ((CompositeFilter) currentParentFilter).getFilterList().remove(currentSelectedFilter);
            ((CompositeFilter) currentParentFilter).add(filter);
          } else
            rootFilterData.setFilter(filter);

          // Later applies and removes must use the new filter, which is now the one the parent's
          // list holds.
          currentSelectedFilter = filter;

          // The children's filters left with the composite, so their nodes go too.
          while (currentSelectedNode.getChildCount() > 0)
            filterTreeModel.removeNodeFromParent((DefaultMutableTreeNode) currentSelectedNode.getChildAt(0));
        }
      }
    } else
    {
      // Here the selected filter is a value filter. filter stays null unless a new object has to
      // replace it.
      ServiceItemFilter filter = null;

      if (comboFilterType.getSelectedIndex() == COMPOSITE_FILTER)
      {
        int op = 0;

        if (rbAnd.isSelected())
          op = 1;
        else if (rbOr.isSelected())
          op = 2;
        else if (rbNot.isSelected())
          op = 3;

        // The new composite has no children, and the node has none to drop. Only composite nodes
        // get children, because addNode recurses only into composites and btnAdd adds only under a
        // composite.
        filter = new CompositeFilter(op);
      } else
      {
        String attrField = tfAttributeField.getText();
        String attrName = tfAttributeType.getText();
        boolean isStringField = false;
        boolean isNumericField = false;

        try
        {
          // isStringField is true when the field type is String or a supertype of it.
          // isNumericField is true when the type is Number or a subclass such as Integer. A
          // primitive field such as int is neither, so no branch below runs and the filter stays
          // unchanged. After a caught exception both flags stay false, with the same result.
          isStringField = Class.forName(attrName).getField(attrField).getType().isAssignableFrom(String.class);
          isNumericField = Number.class.isAssignableFrom(Class.forName(attrName).getField(attrField).getType());
        } catch (ClassNotFoundException ex)
        {
          JExceptionPane.showExceptionDialog(this, "Class not found", "The given attribute class was not found (" + tfAttributeType.getText() + ")", ex);
        } catch (SecurityException ex)
        {
          JExceptionPane.showExceptionDialog(this, "Security exception", "Security exception occoured during loading the given attribute class", ex);
        } catch (NoSuchFieldException ex)
        {
          JExceptionPane.showExceptionDialog(this, "No such field", "The given attribute has no field named " + tfAttributeField.getText(), ex);
        }

        // These are read even when no filter is built. tfValue2 matters only when isInterval is
        // true.
        boolean isInterval = comboOperator.getSelectedIndex() == OINT ||
            comboOperator.getSelectedIndex() == CINT;
        String val1 = tfValue1.getText();
        String val2 = tfValue2.getText();
        int op = comboOperator.getSelectedIndex() + 1;

        // A filter keeps its attribute class and field for good, so an edit of either needs a new
        // filter.
        boolean sameField = currentSelectedFilter instanceof FilterBase
            && ((FilterBase) currentSelectedFilter).getAttributeClass().getName().equals(attrName)
            && ((FilterBase) currentSelectedFilter).getFieldName().equals(attrField);

        if (isStringField)
        {
          // A filter that is already the matching kind, with the same attribute class, field and
          // ignore-case, is changed in place through setFilter. filter stays null, so the node and
          // the parent's list keep the same object. Otherwise a new filter replaces it below.
          if (sameField && currentSelectedFilter instanceof StringFilter
              && ((StringFilter) currentSelectedFilter).isIgnoreCase() == cbIgnoreCase.isSelected())
          {
            if (isInterval)
              ((StringFilter) currentSelectedFilter).setFilter(op, val1, val2);
            else
              ((StringFilter) currentSelectedFilter).setFilter(op, val1);
          } else
          {
            try
            {
              // Class.forName already succeeded for this name when isStringField was set, so the
              // name resolves here too.
              if (isInterval)
                filter = new StringFilter(Class.forName(attrName), attrField, val1, val2, op, cbIgnoreCase.isSelected());
              else
                filter = new StringFilter(Class.forName(attrName), attrField, val1, op, cbIgnoreCase.isSelected());
            } catch (ClassNotFoundException ex)
            {
            }
          }
        } else if (isNumericField)
        {
          // Both numbers are parsed before setFilter or the constructor runs. Text that is not a
          // whole number, such as "1.5", leaves the filter untouched and shows the dialog below.
          try
          {
            if (sameField && currentSelectedFilter instanceof NumericValueFilter)
            {
              if (isInterval)
                ((NumericValueFilter) currentSelectedFilter).setFilter(op, new Integer(val1), new Integer(val2));
              else
                ((NumericValueFilter) currentSelectedFilter).setFilter(op, new Integer(val1));
            } else
            {
              try
              {
                if (isInterval)
                  filter = new NumericValueFilter(Class.forName(attrName), attrField, new Integer(val1), new Integer(val2), op);
                else
                  filter = new NumericValueFilter(Class.forName(attrName), attrField, new Integer(val1), op);
              } catch (ClassNotFoundException ex)
              {
              }
            }
          } catch (NumberFormatException ex)
          {
            JExceptionPane.showExceptionDialog(this, "Invalid number", "The values of a numeric filter must be whole numbers", ex);
          }
        }

      }

      // Set only when a new filter replaces the old one. After an in-place setFilter, the node and
      // the list keep the same object.
      if (filter != null)
      {
        currentSelectedNode.setUserObject(new FilterNodeObject(filter));
        filterTreeModel.nodeChanged(currentSelectedNode);

        // The old filter is taken out of the parent's list before currentSelectedFilter moves to
        // the new one, because the removal needs the old object.
        if (currentParentFilter != null)
          ((CompositeFilter) currentParentFilter).getFilterList().remove(currentSelectedFilter);
        currentSelectedFilter = filter;
        if (currentParentFilter != null)
          ((CompositeFilter) currentParentFilter).add(filter);
        else
          rootFilterData.setFilter(filter);

      }
    }
  }

  /**
   * Adds a new AND composite (operator 1) with no children. It goes under the nearest composite at
   * or above the selected node, or under the root when nothing is selected. It is added to that
   * composite's filter list and appended as its last child node.
   */
  void btnAdd_actionPerformed(ActionEvent e)
  {
    ServiceItemFilter parentFilter = null;
    ServiceItemFilter newFilter = new CompositeFilter(1);

    DefaultMutableTreeNode parentNode = null;

    TreePath path = filterTree.getSelectionPath();
    // With nothing selected, the new filter goes under the root.
    if (path == null)
      path = new TreePath(filterTreeModel.getRoot());

    if (path != null)
    {
      parentNode = (DefaultMutableTreeNode) path.getLastPathComponent();
      // This walks up from the selected node to the nearest node holding a CompositeFilter, so the
      // new filter goes under a composite. With none, as under a root value filter, nothing is added.
      while (parentNode != null && !(((FilterNodeObject) parentNode.getUserObject()).getFilter() instanceof CompositeFilter))
      {
        parentNode = (DefaultMutableTreeNode) parentNode.getParent();
      }
      if (parentNode != null)
      {
        parentFilter = ((FilterNodeObject) parentNode.getUserObject()).getFilter();

        if (parentFilter instanceof CompositeFilter)
        {
          ((CompositeFilter) parentFilter).add(newFilter);
        }
        filterTreeModel.addNode(parentNode, newFilter);
      }
    }
  }

  /**
   * filterdata must not be null. The tree is rebuilt from its filter, and the name field is filled
   * from its description. A selection left from the previous filter, as when the dialog was closed
   * by its window, is dropped with its tree.
   */
  public void setRootFilterData(ServiceItemFilterData filterdata)
  {
    // These are cleared before the tree is rebuilt. Any selection event on the new tree then finds
    // currentSelectedFilter null, so filterTree_valueChanged does not write the form into a filter
    // of the old data.
    currentParentFilter = null;
    currentSelectedFilter = null;
    currentSelectedNode = null;
    rootFilterData = filterdata;
    filterTreeModel.setRootFilter(filterdata.getFilter());
    tfFilterName.setText(filterdata.getDescription());
  }

  /**
   * Enables the controls for the chosen type and disables the others. Disabling a Swing panel does
   * not disable what it contains, so each label, field, combo and radio button is switched on its
   * own.
   */
  void comboFilterType_actionPerformed(ActionEvent e)
  {
    int selIndex = comboFilterType.getSelectedIndex();

    boolean isComposite = selIndex == COMPOSITE_FILTER;

    panelValueFilterProperties.setEnabled(!isComposite);
    lbAttField.setEnabled(!isComposite);
    lbAttType.setEnabled(!isComposite);
    lbOperator.setEnabled(!isComposite);
    lbVal1.setEnabled(!isComposite);
    lbVal2.setEnabled(!isComposite);
    tfAttributeField.setEnabled(!isComposite);
    tfAttributeType.setEnabled(!isComposite);
    tfValue1.setEnabled(!isComposite);
    tfValue2.setEnabled(!isComposite);
    comboOperator.setEnabled(!isComposite);
    panelCompositeFilterProperties.setEnabled(isComposite);
    rbOr.setEnabled(isComposite);

    rbAnd.setEnabled(isComposite);
    rbNot.setEnabled(isComposite);
  }

  /**
   * Runs after the selection has changed, while the three current fields still name the node
   * selected before. applyFilterData writes the form into that node first, so moving to another
   * node commits the edit as Apply would. Only then do the fields move to the new node and the
   * form load from it.
   */
  void filterTree_valueChanged(TreeSelectionEvent e)
  {
    if (currentSelectedFilter != null)
      applyFilterData();
    try
    {
      // With no selection, getSelectionPath returns null and the NullPointerException is caught.
      // The method then returns with the previous node still current.
      currentSelectedNode = (DefaultMutableTreeNode) filterTree.getSelectionPath().getLastPathComponent();
      currentSelectedFilter = ((FilterNodeObject) currentSelectedNode.getUserObject()).getFilter();

      try
      {
        // The root's getParent is null, so this throws. currentParentFilter becomes null, which
        // marks the root for applyFilterData.
        currentParentFilter = ((FilterNodeObject) ((DefaultMutableTreeNode) currentSelectedNode.getParent()).getUserObject()).getFilter();
      } catch (Exception ex)
      {
        currentParentFilter = null;
      }
    } catch (Exception ex)
    {
      return;
    }
    setFilterData(currentSelectedFilter);
  }

  /**
   * Writes the form into the selected filter without moving the selection. Does nothing before a
   * node has been selected.
   */
  void btnApply_actionPerformed(ActionEvent e)
  {
    if (currentSelectedFilter != null)
      applyFilterData();
  }

  /**
   * Removes the selected filter from its parent's list, and its node with the subtree from the
   * tree. The root is never removed. The parent is a composite, because only composite nodes have
   * children.
   */
  void btnRemove_actionPerformed(ActionEvent e)
  {
    if (currentSelectedNode == null || currentSelectedNode == filterTreeModel.getRoot())
      return;
    // the root element cannot be removed
    ((CompositeFilter) currentParentFilter).getFilterList().remove(currentSelectedFilter);
    // The row is read before the node is removed, since afterwards the node has no row. The row
    // above is then selected: removing the node at row 3 selects row 2, which is its parent or the
    // last visible node under its previous sibling.
    int[] iarr = filterTree.getSelectionRows();
    filterTreeModel.removeNodeFromParent(currentSelectedNode);
    filterTree.setSelectionInterval(iarr[0] - 1, iarr[0] - 1);
  }

  /**
   * Stores the name field as the description, records OK_OPTION and hides the dialog. Changes made
   * by Apply, Add, Remove or a selection change are already in the filter objects. The references
   * are cleared so the next setRootFilterData starts with nothing selected.
   */
  void btnOk_actionPerformed(ActionEvent e)
  {
    modalResult = JOptionPane.OK_OPTION;
    rootFilterData.setDescription(tfFilterName.getText());
    currentParentFilter = null;
    currentSelectedFilter = null;
    currentSelectedNode = null;
    rootFilterData = null;
    setVisible(false);
  }

  /**
   * Records CANCEL_OPTION and hides the dialog without touching the description. Changes that
   * Apply, Add, Remove or a selection change made to the filter objects stay in them.
   */
  void jButton1_actionPerformed(ActionEvent e)
  {
    modalResult = JOptionPane.CANCEL_OPTION;
    currentParentFilter = null;
    currentSelectedFilter = null;
    currentSelectedNode = null;
    rootFilterData = null;
    setVisible(false);
  }
}
