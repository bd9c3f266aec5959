/*
 * Dialog that edits proxy settings held in a Properties object supplied by the caller and writes
 * them to a file. The constructor keeps the Properties and the file, then jbInit builds the single
 * "Proxy" tab, fills its fields from the properties and wires up the buttons. OK copies the fields
 * back into the same Properties object, stores it to the file and calls
 * MainFrame.reloadConfiguration. Cancel and the window close button only hide and dispose the
 * dialog, leaving the properties untouched.
 */
package hu.lanlerex.irt.jgrid.browser;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class OptionsDialog extends JDialog {

	/**
	 * The caller's Properties, edited in place on OK, so the caller sees the new values even if
	 * saving to ConfigFile fails.
	 */
	protected Properties configuration = null;
	/**
	 * File that OK overwrites with the full contents of configuration.
	 */
	protected File ConfigFile = null;
	
	public OptionsDialog(Frame parent, boolean modal, Properties configuration, File configFile) {
		super(parent, modal);
		this.configuration = configuration;
		this.ConfigFile = configFile;
		// Field initializers at the end of the class run after super() and before this call, so
		// proxyEditPanel, nonProxyTextArea and the other initialized fields already exist when
		// jbInit uses them.
		jbInit();
	}

	private JCheckBox useProxyCheckBox;
	private JPanel ProxySettingsPanel;
	private JTabbedPane OptionsTabbedPane;
	private JButton OKButton;
	private JButton CancelButton;
	
	/**
	 * Builds and lays out the components, then packs the dialog; it must run after configuration
	 * is set because it reads the current values from it.
	 */
	private void jbInit() {
		OptionsTabbedPane = new JTabbedPane();
		ProxySettingsPanel = new JPanel();
		useProxyCheckBox = new JCheckBox();
		OKButton = new JButton("OK");
		CancelButton = new JButton("Cancel");
		proxyPortLabel = new JLabel();
		proxyHostTextField = new JTextField();
		proxyHostLabel = new JLabel();
		proxyPortTextField = new JTextField();
		getContentPane().setLayout(gridBagLayout1);
		setTitle("Browser Options");
		setResizable(false);
		
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				closeDialog(evt);
			}
		});
		
		OKButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				OKButtonActionPerformed(e);
			}
		});
		
		CancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				CancelButtonActionPerformed(e);
			}
		});
	
		useProxyCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				useProxyCheckBoxActionPerformed(e);
			}
		});
		
		// Missing keys fall back to empty fields and to proxy use switched off.
		String proxyHost = configuration.getProperty("proxyHost", "");
		String proxyPort = configuration.getProperty("proxyPort", "");
		String nonProxyHosts = configuration.getProperty("nonProxyHosts", "");
		String useProxy = configuration.getProperty("useProxy", "false");
		
		// Only a value equal to "true", ignoring case, ticks the box; any other value, such as
		// "yes", leaves it clear.
		if(new Boolean(useProxy).booleanValue()) {
			useProxyCheckBox.setSelected(true);
		} 
		// apply the initial editable state of the proxy fields
		useProxyCheckBoxActionPerformed(null);
		
		proxyHostTextField.setText(proxyHost);
		proxyPortTextField.setText(proxyPort);
		nonProxyTextArea.setText(nonProxyHosts);
		
		OptionsTabbedPane.setPreferredSize(new Dimension(400, 200));
		ProxySettingsPanel.setLayout(new GridBagLayout());
		useProxyCheckBox.setText("Use proxy?");
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new Insets(0,7,0,7);
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		
		// editors
		proxyEditPanel.setLayout(gridBagLayout2);
		proxyPortLabel.setText("Proxy port:");
		proxyHostTextField.setPreferredSize(new Dimension(200, 20));
		proxyHostLabel.setText("Proxy host:");
		proxyPortTextField.setPreferredSize(new Dimension(60, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(0,9,0,9);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0,9,0,9);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		jLabel1.setToolTipText("");
		jLabel1.setText("Do not use proxy for addresses:");
		jScrollPane1.setMinimumSize(new Dimension(22, 50));
		jScrollPane1.setPreferredSize(new Dimension(60, 50));
		nonProxyTextArea.setSelectionStart(0);
		// Row 0 of ProxySettingsPanel holds the check box and row 1 the editors. Within
		// proxyEditPanel, host and port take rows 0 and 1 with their labels in column 0, and the
		// non-proxy label and scrolled text area span both columns in rows 2 and 3.
		ProxySettingsPanel.add(proxyEditPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 20, 20, 20), 0, 0));
		proxyEditPanel.add(proxyHostTextField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
				,GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 8, 0), 0, 0));
		proxyEditPanel.add(proxyHostLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
		proxyEditPanel.add(proxyPortLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
				,GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
		proxyEditPanel.add(proxyPortTextField, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 8, 0), 0, 0));
		proxyEditPanel.add(jLabel1, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 4, 10), 0, 0));
		proxyEditPanel.add(jScrollPane1, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jScrollPane1.getViewport().add(nonProxyTextArea, null);
		
		ProxySettingsPanel.add(useProxyCheckBox, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
		OptionsTabbedPane.addTab("Proxy", ProxySettingsPanel);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		getContentPane().add(OptionsTabbedPane, 
				new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0
				,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 2;
		getContentPane().add(OptionsTabbedPane, gridBagConstraints);
		
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
		gridBagConstraints.insets = new java.awt.Insets(5, 136, 5, 2);
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 2, 5, 2);
		gridBagConstraints.gridwidth = 1;
		// Cancel sits in column 1 and OK in column 0 under the tab pane, each with weight 0.5, so
		// the two split the spare width and meet in the middle through their NORTHWEST and
		// NORTHEAST anchors.
		getContentPane().add(CancelButton, 
				new GridBagConstraints(1, 1, 1, 1, 0.5, 0.0
				,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 0), 0, 0));
		getContentPane().add(OKButton, 
				new GridBagConstraints(0, 1, 1, 1, 0.5, 0.0
				,GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(10, 0, 0, 10), 0, 0));
		pack();
	}

	/** Closes the dialog */
	private void closeDialog(WindowEvent evt) {
		// Closing the window saves nothing, the same as Cancel.
		exit();
	}
	
	/**
	 * Saves the dialog's values, reloads the configuration and then closes the dialog whether or
	 * not saving worked.
	 */
	protected void OKButtonActionPerformed(ActionEvent e) {
		if(useProxyCheckBox.isSelected()) {
			String host = proxyHostTextField.getText();
			String port = proxyPortTextField.getText();
			// Each semicolon, comma or whitespace character becomes '|', one for one, so
			// "localhost, *.lan" becomes "localhost||*.lan".
			String nonProxy = nonProxyTextArea.getText().replaceAll("[;,\\s]", "|");
			configuration.setProperty("useProxy", "true");
			configuration.setProperty("proxyHost", host);
			configuration.setProperty("proxyPort", port);
			configuration.setProperty("nonProxyHosts", nonProxy);
		} else {
			// The host, port and non-proxy list already in configuration are left as they were and
			// stored again unchanged.
			configuration.setProperty("useProxy", "false");
		}
		try {
			// Writes every property in configuration, not only the proxy keys; reloadConfiguration
			// runs only if the store did not throw.
			configuration.store(new FileOutputStream(ConfigFile), "Browser configuration properties.");
			MainFrame.reloadConfiguration();
		} catch (Exception ex) { 
			// show error...
			new JOptionPane();
			// Any failure from storing or reloading is shown with the exception's class name as
			// the title and its message as the text.
			JOptionPane.showMessageDialog(this, "Error saving settings: " + ex.getMessage(), ex.getClass().getName(), JOptionPane.ERROR_MESSAGE);
		} 		

		exit();
	}

	protected void CancelButtonActionPerformed(ActionEvent e) {
		exit();
	}
	
	/**
	 * Ignores its event, so jbInit can call it with null; while the box is clear the fields stay
	 * visible but read-only.
	 */
	protected void useProxyCheckBoxActionPerformed(ActionEvent e) {
		if(useProxyCheckBox.isSelected()) {
			proxyHostTextField.setEditable(true);
			proxyPortTextField.setEditable(true);
			nonProxyTextArea.setEditable(true);
		} else {
			proxyHostTextField.setEditable(false);
			proxyPortTextField.setEditable(false);
			nonProxyTextArea.setEditable(false);
		}
	}
	
	/**
	 * Shared by OK, Cancel and window close: hides the dialog, then releases its native resources.
	 */
	private void exit() {
		setVisible(false);
		this.dispose();
	}
	
	public static void main(String[] args) {
	}

GridBagLayout gridBagLayout1 = new GridBagLayout();
JPanel proxyEditPanel = new JPanel();
GridBagLayout gridBagLayout2 = new GridBagLayout();
JLabel proxyPortLabel;
JTextField proxyHostTextField;
JLabel proxyHostLabel;
JTextField proxyPortTextField;
JLabel jLabel1 = new JLabel();
JScrollPane jScrollPane1 = new JScrollPane();
JTextArea nonProxyTextArea = new JTextArea();
}
