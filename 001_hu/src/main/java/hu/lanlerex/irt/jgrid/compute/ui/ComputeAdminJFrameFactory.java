package hu.lanlerex.irt.jgrid.compute.ui;

import javax.swing.JFrame;

import net.jini.core.lookup.ServiceItem;
import net.jini.lookup.ui.factory.JFrameFactory;

/**
 * The ServiceUI factory of the compute service's admin window (AdminUI role); the role object is
 * the service's item.
 */
public class ComputeAdminJFrameFactory implements JFrameFactory {

	private static final long serialVersionUID = 1L;


	public JFrame getJFrame(Object roleObject) {

		return new ComputeAdminJFrame((ServiceItem) roleObject);
	}
}
