package hu.lanlerex.irt.jgrid.compute.ui;

import hu.lanlerex.irt.jgrid.compute.ComputeResources;

import java.awt.BorderLayout;
import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

import net.jini.core.lookup.ServiceItem;

public class ComputeServiceAboutUI
    extends JDialog {

    /**
     * Shows the service's name, description and icon from ComputeResources, with the service ID
     * of the given item in the title, and a Close button that disposes the dialog.
     */
    public ComputeServiceAboutUI(ServiceItem serviceIT) {
        ResourceBundle resources = new ComputeResources();
        setTitle("About " + resources.getString("name") + " (" + serviceIT.serviceID + ")");
        getContentPane().add(new JLabel(resources.getString("name"),
            new ImageIcon((Image) resources.getObject("icon.2")), JLabel.LEFT), BorderLayout.NORTH);
        getContentPane().add(new JLabel(resources.getString("desc")), BorderLayout.CENTER);
        JButton close = new JButton("Close");
        close.addActionListener(e -> dispose());
        getContentPane().add(close, BorderLayout.SOUTH);
        pack();
    }
}
