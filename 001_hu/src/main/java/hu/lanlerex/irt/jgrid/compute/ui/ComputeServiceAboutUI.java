package hu.lanlerex.irt.jgrid.compute.ui;

import javax.swing.JDialog;

import net.jini.core.lookup.ServiceItem;

public class ComputeServiceAboutUI
    extends JDialog {

    /**
     * The constructor takes a service item but adds no content.
     */
    public ComputeServiceAboutUI(ServiceItem serviceIT) {
    }
}
