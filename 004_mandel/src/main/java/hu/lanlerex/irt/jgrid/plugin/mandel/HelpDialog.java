/*
 * Help window that shows the help.html resource in a read-only editor pane, with an OK button
 * below it. The page is loaded once in the constructor. OK only hides the dialog, so it can be
 * shown again with the same page, while closing the window also disposes it.
 */
package hu.lanlerex.irt.jgrid.plugin.mandel;

import java.io.IOException;
import java.net.URL;

public class HelpDialog extends javax.swing.JDialog {

    private javax.swing.JScrollPane jScrollPane1;

    private javax.swing.JEditorPane editorPane;

    private javax.swing.JButton     jButton1;


    /**
     * Creates new form HelpDialog
     */
    public HelpDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();

        String url = null;
        try {
            // The leading slash resolves help.html from the classpath root, not from this
            // package's directory.
            URL wwwurl = this.getClass().getResource("/help.html");
            this.editorPane.setPage(wwwurl);
        }catch (IOException e) {
            // An IOException while loading puts this error text in the pane, so the dialog still
            // opens.
            this.editorPane.setText("<HTML><BODY>ERROR: The \"help.html\" file was not found in the application's root directory!</BODY></HTML>");
            System.err.println("Attempted to read a bad URL.");
        }catch (Exception e) {
            System.err.println("Couldn't create help URL: " + url);
        }
    }


    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        this.jScrollPane1 = new javax.swing.JScrollPane();
        this.editorPane = new javax.swing.JEditorPane();
        this.jButton1 = new javax.swing.JButton();

        getContentPane().setLayout(new java.awt.GridBagLayout());
        java.awt.GridBagConstraints gridBagConstraints1;

        setTitle("Help");
        setResizable(true);
        addWindowListener(new java.awt.event.WindowAdapter() {

            public void windowClosing(java.awt.event.WindowEvent evt) {
                HelpDialog.this.closeDialog(evt);
            }
        });

        // Read-only, so the pane works as a viewer for the HTML set by setPage.
        this.editorPane.setEditable(false);
        this.jScrollPane1.setViewportView(this.editorPane);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        // The scroll pane sits in grid cell 0,0 and takes all extra space both ways, so resizing
        // grows the text area, not the button.
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new java.awt.Insets(0, 3, 0, 3);
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.weighty = 1.0;
        getContentPane().add(this.jScrollPane1, gridBagConstraints1);

        this.jButton1.setText("OK");
        this.jButton1.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                HelpDialog.this.jButton1ActionPerformed(evt);
            }
        });

        // The button goes in row 1 below the text, centred, with no fill.
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.insets = new java.awt.Insets(6, 6, 6, 6);
        getContentPane().add(this.jButton1, gridBagConstraints1);

        // pack lays out the components first; the fixed 450x320 size then replaces the packed size
        // and the location centres it, e.g. on a 1280x1024 screen at (415, 352).
        pack();
        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        setSize(new java.awt.Dimension(450, 320));
        setLocation((screenSize.width - 450) / 2, (screenSize.height - 320) / 2);
    }


    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {
        // Hides without disposing, so the next show reuses this dialog and its loaded page.
        hide();
    }


    /**
     * Closes the dialog
     */
    private void closeDialog(java.awt.event.WindowEvent evt) {
        // Closing the window both hides the dialog and releases its native resources.
        setVisible(false);
        dispose();
    }
}
