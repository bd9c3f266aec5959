/*
 * Control panel of the Mandelbrot GUI: buttons, an execution-mode combo and two text fields placed
 * on a four-column grid. Each button and the combo forward to a do... method of the MandelbrotGUI
 * passed in, and the parent reads the partition and timeout fields back through the getters. Zoom
 * In, Zoom Out and Reset start disabled; the parent switches buttons through the enable methods,
 * and Start also enables Reset and relabels itself Redraw when clicked.
 */
package hu.lanlerex.irt.jgrid.plugin.mandel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import jgrid.core.entry.ServiceLocation;

@SuppressWarnings("serial")
public class MandelControls extends JPanel {

    /**
     * Owner that receives every user action; it is used by each handler without a null check.
     */
    protected MandelbrotGUI parent;

    /**
     * Modal help window, built once per panel and shown again on each Help click.
     */
    protected HelpDialog    HelpDlg;



    /** Creates new MandelControl */
    public MandelControls(MandelbrotGUI parent) {
        this.parent = parent;
        initComponents();
        // These stay disabled until the parent or the Start handler enables them.
        this.ZoomOutBtn.setEnabled(false);
        this.ZoomInBtn.setEnabled(false);
        this.ResetBtn.setEnabled(false);
        // The dialog's owner is a new JFrame that is never shown, so the dialog is not tied to
        // this panel's window.
        this.HelpDlg = new hu.lanlerex.irt.jgrid.plugin.mandel.HelpDialog(new JFrame(), true);
    }


    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {
        // Components are created first, then configured and placed row by row below.
        this.StartBtn = new JButton();
        this.ZoomInBtn = new JButton();
        this.ZoomOutBtn = new JButton();
        this.ResetBtn = new JButton();
        // Index 0 is Local and 1 is Remote async.; doComboChanged and setCombo work with these
        // indexes, so the order matters.
        String[] modes = { "Local", "Remote async." };
        this.ExecModeCombo = new JComboBox(modes);
        this.ExitBtn = new JButton();
        this.jLabel1 = new JLabel();
        this.jLabel2 = new JLabel();
        this.RowNumField = new JTextField();
        this.HelpBtn = new JButton();
        this.jLabel3 = new JLabel();
        this.TimeoutField = new JTextField();
        this.AttrBtn = new JButton();

        setLayout(new GridBagLayout());

        setBorder(new EmptyBorder(new java.awt.Insets(1, 1, 1, 1)));
        setMinimumSize(new java.awt.Dimension(300, 123));
        setPreferredSize(new java.awt.Dimension(300, 132));
        this.StartBtn.setText("Start");
        this.StartBtn.setToolTipText("Starts drawing the Mandelbrot set.");
        this.StartBtn.setMaximumSize(new java.awt.Dimension(100, 27));
        this.StartBtn.setMinimumSize(new java.awt.Dimension(40, 27));
        this.StartBtn.setPreferredSize(new java.awt.Dimension(90, 27));
        // Each anonymous listener only calls a private handler below, which forwards to the
        // parent.
        this.StartBtn.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                MandelControls.this.StartBtnActionPerformed(evt);
            }
        });

        // Row 0 holds Start, Zoom In, Zoom Out and Reset in columns 0 to 3, each stretched
        // horizontally.
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new Insets(2, 0, 2, 0);
        add(this.StartBtn, gridBagConstraints1);

        this.ZoomInBtn.setText("Zoom In");
        this.ZoomInBtn.setToolTipText("Blows the selected area up. You can select an area with the mouse on the graphic.");
        this.ZoomInBtn.setMinimumSize(new Dimension(20, 27));
        this.ZoomInBtn.setPreferredSize(new Dimension(75, 27));
        this.ZoomInBtn.addActionListener(new ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                MandelControls.this.ZoomInBtnActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new Insets(2, 0, 2, 0);
        add(this.ZoomInBtn, gridBagConstraints1);

        this.ZoomOutBtn.setText("Zoom Out");
        this.ZoomOutBtn.setToolTipText("Undo the last Zoom In.");
        this.ZoomOutBtn.addActionListener(new ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                MandelControls.this.ZoomOutBtnActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new Insets(2, 1, 2, 1);
        add(this.ZoomOutBtn, gridBagConstraints1);

        this.ResetBtn.setText("Reset");
        this.ResetBtn.setToolTipText("Resets the drawing area to the initial values and redraws the graphic.");
        this.ResetBtn.setMaximumSize(new Dimension(100, 27));
        this.ResetBtn.setPreferredSize(new Dimension(80, 27));
        this.ResetBtn.addActionListener(new ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                MandelControls.this.ResetBtnActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 3;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new Insets(2, 1, 2, 1);
        add(this.ResetBtn, gridBagConstraints1);

        // At most three entries show when the list drops down, one more than the two modes.
        this.ExecModeCombo.setMaximumRowCount(3);
        this.ExecModeCombo.setToolTipText("Select the execution mode.");
        this.ExecModeCombo.setMaximumSize(new Dimension(110, 26));
        this.ExecModeCombo.setMinimumSize(new Dimension(110, 26));
        this.ExecModeCombo.setPreferredSize(new Dimension(100, 26));
        this.ExecModeCombo.addActionListener(new ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                MandelControls.this.ExecModeComboActionPerformed(evt);
            }
        });

        // Row 1: mode label in column 0, combo in column 1, partitions label and field in columns
        // 2 and 3.
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        add(this.ExecModeCombo, gridBagConstraints1);

        this.ExitBtn.setText("Exit");
        this.ExitBtn.addActionListener(new ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                MandelControls.this.ExitBtnActionPerformed(evt);
            }
        });

        // Exit takes column 3 and Help column 2 of row 3; row 2 holds the timeout label and field.
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 3;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new Insets(5, 0, 5, 0);
        add(this.ExitBtn, gridBagConstraints1);

        this.jLabel1.setText("Exec mode:");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new Insets(0, 6, 0, 6);
        add(this.jLabel1, gridBagConstraints1);

        this.jLabel2.setText("Partitions:");
        this.jLabel2.setMaximumSize(new java.awt.Dimension(74, 15));
        this.jLabel2.setMinimumSize(new java.awt.Dimension(74, 15));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new java.awt.Insets(1, 3, 1, 3);
        add(this.jLabel2, gridBagConstraints1);

        // Default partition count is 10; the field accepts any text, and nothing in this class
        // checks it.
        this.RowNumField.setText("10");
        this.RowNumField.setMinimumSize(new java.awt.Dimension(4, 15));
        this.RowNumField.setPreferredSize(new java.awt.Dimension(40, 26));
        this.RowNumField.setAutoscrolls(false);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 3;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new java.awt.Insets(1, 1, 1, 1);
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        add(this.RowNumField, gridBagConstraints1);

        this.HelpBtn.setText("Help");
        this.HelpBtn.setMaximumSize(new Dimension(100, 27));
        this.HelpBtn.setPreferredSize(new Dimension(70, 27));
        this.HelpBtn.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                MandelControls.this.HelpBtnActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new Insets(5, 2, 5, 2);
        add(this.HelpBtn, gridBagConstraints1);

        // Row 2, column 0: label of the timeout field placed in column 1.
        this.jLabel3.setText("Timeout [sec]:");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new java.awt.Insets(0, 6, 0, 6);
        add(this.jLabel3, gridBagConstraints1);

        // TimeoutField holds the value shown under the "Timeout [sec]" label, with 1 as default.
        // setTimeout overwrites it.
        this.TimeoutField.setText("1");
        this.TimeoutField.setMinimumSize(new java.awt.Dimension(40, 20));
        this.TimeoutField.setPreferredSize(new java.awt.Dimension(40, 26));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 2;
        // Vertical fill only, so the timeout field keeps its 40-pixel preferred width instead of
        // stretching across column 1.
        gridBagConstraints1.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints1.insets = new java.awt.Insets(3, 0, 3, 0);
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        add(this.TimeoutField, gridBagConstraints1);

    }


    private void HelpBtnActionPerformed(java.awt.event.ActionEvent evt) {
        // The dialog is modal, so this call returns only after it is hidden by OK or closed.
        this.HelpDlg.show();
    }


    private void ExitBtnActionPerformed(java.awt.event.ActionEvent evt) {
        // Exit is handled wholly by the parent.
        this.parent.doExit();
    }


    private void ExecModeComboActionPerformed(java.awt.event.ActionEvent evt) {
        // JComboBox sends "comboBoxChanged" when the selection changes; other commands, such as
        // "comboBoxEdited", are ignored.
        if (evt.getActionCommand().equals("comboBoxChanged")) {
            JComboBox cb = (JComboBox) evt.getSource();
            // Passes 0 for Local and 1 for Remote async.
            this.parent.doComboChanged(cb.getSelectedIndex());
        }
    }


    private void ResetBtnActionPerformed(java.awt.event.ActionEvent evt) {
        this.parent.doReset();
    }


    private void ZoomOutBtnActionPerformed(java.awt.event.ActionEvent evt) {
        this.parent.doZoomOut();
    }


    private void ZoomInBtnActionPerformed(java.awt.event.ActionEvent evt) {
        this.parent.doZoomIn();
    }


    private void StartBtnActionPerformed(java.awt.event.ActionEvent evt) {
        // The parent starts the drawing first; afterwards the button is relabelled and Reset
        // enabled, which repeats harmlessly on every click.
        this.parent.doStart();
        this.StartBtn.setText("Redraw");
        this.StartBtn.setToolTipText("Redraws the Mandelbrot set with the current settings.");
        this.ResetBtn.setEnabled(true);
    }


    /**
     * Called by the parent to switch Start; the zoom and reset variants below work the same way on
     * their buttons.
     */
    public void enableStart(boolean enabled) {
        this.StartBtn.setEnabled(enabled);
    }


    public void enableZoomOut(boolean enabled) {
        this.ZoomOutBtn.setEnabled(enabled);
    }


    public void enableZoomIn(boolean enabled) {
        this.ZoomInBtn.setEnabled(enabled);
    }


    public void enableReset(boolean enabled) {
        this.ResetBtn.setEnabled(enabled);
    }


    /**
     * Returns the live field, so the caller reads whatever text it holds at the time of the call.
     */
    public JTextField getRowNumField() {
        return this.RowNumField;
    }


    public JTextField getTimeoutField() {
        return this.TimeoutField;
    }


    /**
     * Writes the number as decimal text, e.g. 30 becomes "30", replacing the default 1.
     */
    public void setTimeout(int timeout) {
        this.TimeoutField.setText(String.valueOf(timeout));
    }


    /**
     * Each call returns a new ServiceLocation built with no arguments; nothing from this panel is
     * copied into it.
     */
    public ServiceLocation getLocationAttribute() {
        return new ServiceLocation();
    }


    public void setCombo(int i) {
        // Index follows the modes array, 0 Local and 1 Remote async.; JComboBox takes -1 as no
        // selection and throws IllegalArgumentException for an index below -1 or past the last
        // entry.
        this.ExecModeCombo.setSelectedIndex(i);
    }

    /**
     * Component fields are filled by initComponents, which the constructor runs before any other
     * method.
     */
    private JButton      StartBtn;

    private JButton      ZoomInBtn;

    private JButton      ZoomOutBtn;

    private JButton      ResetBtn;

    private JComboBox    ExecModeCombo;

    private JButton      ExitBtn;

    private JLabel       jLabel1;

    private JLabel       jLabel2;

    /**
     * Holds the text shown next to the "Partitions:" label.
     */
    private JTextField   RowNumField;

    private JButton      HelpBtn;

    private JLabel       jLabel3;

    private JTextField   TimeoutField;

    private JButton      AttrBtn;
}
