/*
 * Shows a fixed-size, screen-centred dialog whose only content is an HTML page holding one image
 * from the class path, with an OK button below it. The constructor builds the HTML before
 * initComponents, which hands it to the editor pane, and getURL resolves the image under /images/.
 * The OK button only hides the dialog, while closing the window both hides and disposes it.
 */
package hu.lanlerex.irt.jgrid.browser;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

public class AboutDialog extends JDialog
{

	/**
	 * HTML shown in the editor pane; it must be set before initComponents runs, because the pane
	 * is created from it.
	 */
	String HTMLText                = null;
	private JScrollPane jScrollPane1;
	private JEditorPane editorPane;
	private JButton jButton1;

	public AboutDialog(final Frame parent, final boolean modal)
	{
		super(parent, modal);
		String file = null;

		// If the image is not found, getURL returns null and string concatenation writes the text
		// "null" into the src attribute.
		HTMLText = "<HTML><BODY>" + 
			"<center>" +
			"<img src=\"" + getURL("about500sh.png") + "\"></img>" + 
			"</center>" + 
			"</BODY></HTML>";

		initComponents();
	}

	private void initComponents()
	{

		jScrollPane1 = new JScrollPane();
		editorPane = new JEditorPane("text/html", HTMLText);
		jButton1 = new JButton();
		GridBagConstraints gridBagConstraints1;

		getContentPane().setLayout(new GridBagLayout());

		setTitle("About");
		setResizable(false);
		addWindowListener(new WindowAdapter() {
				public void windowClosing(final WindowEvent evt)
				{
					closeDialog(evt);
				}
			});

		editorPane.setEditable(false);
		jScrollPane1.setViewportView(editorPane);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		gridBagConstraints1.insets = new Insets(0, 3, 0, 3);
		gridBagConstraints1.weightx = 1.0;
		gridBagConstraints1.weighty = 1.0;
		getContentPane().add(jScrollPane1, gridBagConstraints1);

		jButton1.setText("OK");
		jButton1.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent evt)
				{
					jButton1ActionPerformed(evt);
				}
			});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.insets = new Insets(6, 6, 6, 6);
		getContentPane().add(jButton1, gridBagConstraints1);

		// pack lays out the components, then setSize replaces that size with a fixed 540 by 391.
		// On a 1024 by 768 screen the centred location works out to (242, 188).
		pack();
		final Dimension screenSize =
			Toolkit.getDefaultToolkit().getScreenSize();
		final int width = 540;
		final int height = 391;
		setSize(new Dimension(width, height));
		setLocation((screenSize.width - width) / 2,
					(screenSize.height - height) / 2);
	}

	private void jButton1ActionPerformed(final ActionEvent evt)
	{
		hide();
	}

	private void closeDialog(final WindowEvent evt)
	{
		setVisible(false);
		dispose();
	}

	protected URL getURL(String name)
	{
		// The leading slash makes the lookup start at the class path root rather than at this
		// class's package.
		name = "/images/" + name;
		return getClass().getResource(name);
	}

}
