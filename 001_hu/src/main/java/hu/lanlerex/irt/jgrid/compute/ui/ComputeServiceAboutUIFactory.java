package hu.lanlerex.irt.jgrid.compute.ui;

import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JDialog;

import net.jini.core.lookup.ServiceItem;
import net.jini.lookup.ui.factory.JDialogFactory;

/**
 * The ServiceUI factory of the compute service's about dialog (AboutUI role); the role object is
 * the service's item. The dialog has no owner.
 */
public class ComputeServiceAboutUIFactory implements JDialogFactory {

	private static final long serialVersionUID = 1L;


	public JDialog getJDialog(Object roleObject) {

		return new ComputeServiceAboutUI((ServiceItem) roleObject);
	}


	public JDialog getJDialog(Object roleObject, Dialog owner) {

		return getJDialog(roleObject);
	}


	public JDialog getJDialog(Object roleObject, Frame owner) {

		return getJDialog(roleObject);
	}


	public JDialog getJDialog(Object roleObject, Dialog owner, boolean modal) {

		JDialog dialog = getJDialog(roleObject);
		dialog.setModal(modal);
		return dialog;
	}


	public JDialog getJDialog(Object roleObject, Frame owner, boolean modal) {

		return getJDialog(roleObject, (Dialog) null, modal);
	}
}
