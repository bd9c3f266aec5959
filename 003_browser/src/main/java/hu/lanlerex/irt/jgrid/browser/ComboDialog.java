package hu.lanlerex.irt.jgrid.browser;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * This class represents a dialog that contains a combo box. This combo box may
 * contain elements and the user may select one or give own. It is also set
 * to editable when needed.
 * <p/>
 * By using this dialog, the user may set a value what can be converted to a
 * String and also gets notified whether the selected value comes from the
 * list, or it is given by the user.
 * <p/>
 * The basic use of this dialog follows the following steps:<ul>
 * <li>Create the dialog using
 *     {@link #ComboDialog(Frame, String, boolean)} for example.</li>
 * <li>Set the editability using {@link #setEditable(boolean)}.</li>
 * <li>Fill up the list of values by using either {@link #addListValue(Object)}
 *     or {@link #setListValues(Collection)}.</li>
 * <li>Display this dialog by {@link #setVisible(boolean)} using the value as
 *     <code>true</code>.</li>
 * <li>The selected (or entered) value can now be queried using
 *     {@link #getSelectedValue()}.</li></ul>
 *
 */
public class ComboDialog extends JDialog {
    JPanel panel1 = new JPanel();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    JComboBox comboBox = new JComboBox();
    JButton btnCancel = new JButton();
    JButton btnOk = new JButton();
    Vector listValues = new Vector();
    boolean editable = false;
    int state = -1;
    GridBagLayout gridBagLayout2 = new GridBagLayout();

    /**
     * This class represents a single selection from the combo box. This
     * selection may be from the list or given by the user (this is possible to
     * happen, if and only if the combo box has been set editable).
     * <p/>
     * This class also contains that information whether the value has been
     * selected from the list or typed by hand.
     *
     */
    public static class ComboSelection {
        private Object selection;
        private boolean inList;

        /**
         * Construct a selection instance.
         *
         * @param selection The selection.
         * @param inList <code>true</code> if the value comes from the list,
         *               <code>false</code> if it is given by the user.
         */
        public ComboSelection(Object selection, boolean inList) {
            this.selection = selection;
            this.inList = inList;
        }

        /**
         * Get if the selection comes from the list.
         *
         * @return <code>true</code> if the value is a selected entry from the
         *         list defined in the dialog, or <code>false</code>
         *         otherwise.
         */
        public boolean isInTheList() {
            return inList;
        }

        /**
         * Get the object that has been selected.
         *
         * @return The object selected by the user.
         */
        public Object getSelection() {
            return selection;
        }
    }

    /**
     * Construct the dialog.
     *
     * @param frame The parent frame.
     * @param title The title of the dialog.
     * @param modal If you want to display this dialog modally (<code>true</code>)
     *              or non-modally. (<code>false</code>)
     */
    public ComboDialog(Frame frame, String title, boolean modal) {
        super(frame, title, modal);
        try {
            jbInit();
            pack();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Construct the dialog without parent frame and blank title.
     */
    public ComboDialog() {
        this(null, "", false);
    }

    /**
     * Set whether the combo box may be edited by the user.
     * <p/>
     * <li>If <code>value</code> is <code>true</code>, the user may provide own
     *     values, and the method {@link #getSelectedValue()} may return a value
     *     what is not in the list.
     * <li>When the class is constructed, the editability is set to
     *     <code>false</code>
     *
     * @param value Set to <code>true</code> if the user may provide values or
     *              set to <code>false</code> if not.
     */
    public void setEditable(boolean value) {
        editable = value;
        comboBox.setEditable(value);
    }

    /**
     * Get if the combo box is editable.
     *
     * @return <code>true</code> if the combo box contents may be edited by
     *         user or <code>false</code> otherwise.
     */
    public boolean isEditable() {
        return editable;
    }

    /**
     * Set the collection of values that will appear in this dialog.
     *
     * @param newValues A collection what contains the values to set in the
     *                  combo box.
     */
    public void setListValues(Collection newValues) {
        listValues.clear();
        listValues.addAll(newValues);
        comboBox.setModel(new DefaultComboBoxModel(listValues));
    }

    /**
     * Add one value to the combo box.
     *
     * @param value Value to add.
     */
    public void addListValue(Object value) {
        listValues.add(value);
        comboBox.setModel(new DefaultComboBoxModel(listValues));
    }

    /**
     * Get the value that has been selected by user or given as input after
     * displaying the dialog.
     *
     * @return A convenience object that holds information, whether the selected
     *         value comes from the list, and a reference to the selected
     *         object.
     */
    public ComboSelection getSelectedValue() {
        if (editable && !listValues.contains(comboBox.getEditor().getItem())) {
            return new ComboSelection(comboBox.getEditor().getItem(), false);
        } else {
            return new ComboSelection(comboBox.getSelectedItem(), true);
        }
    }

    /**
     * Build the GUI.
     *
     * @throws Exception
     */
    private void jbInit() throws Exception {

        panel1.setLayout(gridBagLayout1);
        comboBox.setSelectedIndex( -1);
        btnCancel.setText("Cancel");
        btnCancel.addActionListener(new ComboDialog_btnCancel_actionAdapter(this));
        btnOk.setMaximumSize(new Dimension(67, 25));
        btnOk.setMinimumSize(new Dimension(67, 25));
        btnOk.setPreferredSize(new Dimension(67, 25));
        btnOk.setText("OK");
        btnOk.addActionListener(new ComboDialog_btnOk_actionAdapter(this));
        setModal(true);
        setResizable(true);
        setTitle("Select an Entry");
        getContentPane().setLayout(gridBagLayout2);
        getContentPane().add(panel1,
                             new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
            , GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                                    new Insets(10, 10, 10, 10),
                                                    77, 25));
        panel1.add(comboBox,
                   new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0
                                          , GridBagConstraints.CENTER,
                                          GridBagConstraints.NONE,
                                          new Insets(0, 0, 0, 0), 254, 0));
        panel1.add(btnCancel,
                   new GridBagConstraints(1, 1, 1, 1, 0.5, 0.0
                                          , GridBagConstraints.NORTHWEST,
                                          GridBagConstraints.NONE,
                                          new Insets(16, 5, 0, 0), 0, 0));
        panel1.add(btnOk,
                   new GridBagConstraints(0, 1, 1, 1, 0.5, 0.0
                                          , GridBagConstraints.NORTHEAST,
                                          GridBagConstraints.NONE,
                                          new Insets(16, 0, 0, 5), 0, 0));
        comboBox.setModel(new DefaultComboBoxModel(listValues));
    }

    /**
     * See if the user has closed the dialog pressing the OK button.
     *
     * @return <code>true</code> if and only if the user has pressed the OK
     *         button on the dialog, or <code>false</code> otherwise.
     */
    public boolean isOk() {
        if (state == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Process action event when the OK button is pressed.
     *
     * @param e Action event of this GUI.
     */
    void btnOk_actionPerformed(ActionEvent e) {
        state = 0;
        setVisible(false);
    }

    /**
     * Process action event when the Cancel button is pressed.
     *
     * @param e Action event of this GUI.
     */
    void btnCancel_actionPerformed(ActionEvent e) {
        state = 2;
        setVisible(false);
    }

    /**
     * See if the user has closed the dialog pressing the Cancel button.
     *
     * @return <code>true</code> if and only if the user has pressed the Cancel
     *         button on the dialog, or <code>false</code> otherwise.
     */
    public boolean isCanceled() {
        if (state == 2) {
            return true;
        } else {
            return false;
        }
    }
}
