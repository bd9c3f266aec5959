/*
 * Shows a service item's lookup attributes as a tree. When the service proxy offers a JoinAdmin,
 * the user can edit leaf fields, add new attribute entries and remove whole ones through that
 * admin. The constructor fetches the admin through MainFrame.doAs and only then wires
 * double-clicks to editField; the public edit, add and remove methods each run their dialog-driven
 * worker through MainFrame.doAs. Each change goes to the lookup service first and the tree model
 * is told afterwards. cloneEntry and usableField build the match template that
 * modifyLookupAttributes needs.
 */
package hu.lanlerex.irt.jgrid.browser;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.rmi.RemoteException;
import java.security.PrivilegedAction;
import java.security.PrivilegedExceptionAction;

import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import net.jini.admin.Administrable;
import net.jini.admin.JoinAdmin;
import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceItem;
import net.jini.lookup.entry.ServiceControlled;

class AttributeTreePanel extends EntryTreePanel
{
	Entry[] entries    = null;
	JoinAdmin jadmin   = null;
	ServiceItem item   = null;
	private LogTabbedPane logTabbedPane =
		LogTabbedPane.getInstance();

	public AttributeTreePanel(final ServiceItem item)
	{
		super(true);
		this.item = item;

		// The admin is resolved in two steps: the proxy must be Administrable, and its getAdmin
		// result must be a JoinAdmin. Otherwise jadmin stays null and the tree gets no
		// double-click handler.
		try {
			jadmin = (JoinAdmin)MainFrame.doAs(
				new PrivilegedExceptionAction() {
						public Object run() throws Exception {
							Object proxy = item.service;
							Object admin = null;
							if (proxy instanceof Administrable) {
								admin = ((Administrable)proxy).getAdmin();
								if (admin instanceof JoinAdmin) {
									return admin;
								}
							}
							return null;
						}
				
					}
			);
		} catch (final Exception ex) {
			LogTabbedPane.getInstance().logMessage("Can't get JoinAdmin interface in Attribute panel: "+ex.getMessage());
		}

		if (jadmin != null) {
			tree.addMouseListener(new DoubleClicker(this));
		}
		refreshPanel();
	}

	protected Entry[] getEntryArray()
	{
		return item.attributeSets;
	}

	protected void receiveNotify()
	{
		final String[] msg = {
			"Attributes have been modified by another client or service provider itself.",
			"Do you want refresh attributes ?"
		};
		final int result = JOptionPane.showConfirmDialog(this, msg, "Query", JOptionPane.YES_NO_OPTION);
		// A Yes answer from the YES_NO dialog returns 0, the same value as OK_OPTION, so this test
		// accepts Yes.
		if (result == JOptionPane.OK_OPTION) {
			refreshPanel();
		}
	}

	public void editField(final ObjectNode node)
	{
		MainFrame.doAs(new PrivilegedAction() {
				public Object run()
				{
					editFieldAsSubject(node);
					return null;
				}
			}
		);
	}

	private void editFieldAsSubject(final ObjectNode node)
	{
		final Object resultObject = JOptionPane.showInputDialog(
			this, "Input a new value", "Modify a field",
			JOptionPane.QUESTION_MESSAGE, null, null, node.getObject());
		final String result = (resultObject == null ? null : resultObject.toString());

		if (result != null) {
			// The template is copied before the node's value changes, so it still carries the old
			// field values that the lookup service matches against.
			final Entry template = cloneEntry((Entry)node.getEntryTop());
			Object oldVal = null;
			// Empty input clears the field to null rather than storing an empty string.
			if (result.length() == 0) {
				oldVal = node.setValue(null);
			} else {
				oldVal = node.setValue(result);
			}
			Object msg = null;
			try {
				node.setObjectRecursive();
				final Entry attr = (Entry)node.getEntryTop();
				// The template selects the stored attribute and attr replaces it;
				// model.nodeChanged runs only after the remote call succeeds.
				jadmin.modifyLookupAttributes(new Entry[] {template},
											  new Entry[] {attr});
				model.nodeChanged(node);
			} catch (SecurityException e) {
				msg = new String[] {
					"Failed to modify an attribute (SecurityException).",
					"Message: " + e.getMessage()
				};
				logTabbedPane.logException(e);
			} catch (NoSuchFieldException e) {
				logTabbedPane.logException(e);
			} catch (IllegalAccessException e) {
				logTabbedPane.logException(e);
			} catch (RemoteException e) {
				msg = "Failed to modify an attribute (RemoteException).";
				logTabbedPane.logException(e);
			} finally {
				// For SecurityException and RemoteException, the old value is put back into the
				// node and rebuilt, ignoring errors from that restore. The node is then redrawn
				// before the error dialog.
				if (msg != null) {
					try {
						node.setValue(oldVal);
						node.setObjectRecursive();
					} catch (Exception e) {
					}
					model.nodeChanged(node);
					JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		}
	}

	public void addAttr()
	{
		MainFrame.doAs(new PrivilegedAction() {
				public Object run()
				{
					addAttrAsSubject();
					return null;
				}
			}
		);
	}

	private void addAttrAsSubject()
	{
		final String result = JOptionPane.showInputDialog(
			this, "Input an entry class name", "Add an attribute",
			JOptionPane.QUESTION_MESSAGE);
		if (result != null && result.length() != 0) {
			Object msg = null;
			try {
				// The named class must be loadable and have an accessible no-argument constructor;
				// an entry type with only a constructor taking arguments ends in
				// InstantiationException and a warning.
				final Class clazz = Class.forName(result);
				final Object attr = clazz.newInstance();
				if (! (attr instanceof Entry)) {
					msg = new String[] {"This class does not implement Entry interface.",
										result};
				} else {
					// ServiceControlled attributes belong to the service itself, so they are
					// refused with a warning.
					if (attr instanceof ServiceControlled) {
						msg = new String[] {"This class implements ServiceControlled interface.",
											result};
					} else {
						// The lookup service is updated before the tree, so a RemoteException
						// leaves the tree unchanged.
						jadmin.addLookupAttributes(new Entry[] {(Entry)attr});
						ObjectNode node = new ObjectNode(attr, true);
						root.add(node);
						recursiveObjectTree(node);
						model.nodesWereInserted(root, new int[] {
							model.getIndexOfChild(root, node)});
					}
				}
			} catch (ClassNotFoundException e) {
				msg = new String[] {"Can't find this class:", result};
			} catch (InstantiationException e) {
				msg = "InstantiationException was thrown.";
			} catch (IllegalAccessException e) {
				msg = "IllegalAccessException was thrown.";
			} catch (RemoteException e) {
				msg = "RemoteException was thrown.";
			} finally {
				if (msg != null) {
					JOptionPane.showMessageDialog(this, msg, "Warning",
												  JOptionPane.WARNING_MESSAGE);
				}
			}
		}
	}

	public void removeAttr()
	{
		MainFrame.doAs(new PrivilegedAction() {
				public Object run()
				{
					removeAttrAsSubject();
					return null;
				}
			}
		);
	}

	private void removeAttrAsSubject()
	{
		ObjectNode node = (ObjectNode)tree.getLastSelectedPathComponent();
		if (node == null) {
			JOptionPane.showMessageDialog(
				this, "Select an attribute folder to remove.", "Warning",
				JOptionPane.WARNING_MESSAGE);
			return;
		}
		// The checks run in order: a selection exists, the node is client-controllable, and it is
		// the top node of an entry, since only a whole entry can be removed.
		if (node.isControllable() == false) {
			JOptionPane.showMessageDialog(
				this, "This attribute is under service provider's control.",
				"Warning", JOptionPane.WARNING_MESSAGE);
			return;
		}
		if (node.isEntryTop() == false) {
			JOptionPane.showMessageDialog(
				this, "Select a top of attribute folder.", "Warning",
				JOptionPane.WARNING_MESSAGE);
			return;
		}

		final Entry target = (Entry)node.getObject();

		final int result = JOptionPane.showConfirmDialog(
			this,
			new String[] {"Remove attribute:", target.toString()}, "Query",
			JOptionPane.YES_NO_OPTION);
		if (result == JOptionPane.OK_OPTION) {
			Object msg = null;
			try {

				// A replacement array holding a single null element tells JoinAdmin to delete the
				// attributes matching target. The tree node is removed only after this succeeds.
				jadmin.modifyLookupAttributes(
					new Entry[] {target}, new Entry[1]);
				// The index is read before removal because nodesWereRemoved needs the former
				// position.
				final int index = root.getIndex(node);
				root.remove(node);
				model.nodesWereRemoved(
					root, new int[] {index}, new Object[] {node});
				node = null;

			} catch (SecurityException e) {
				msg = new String[] {
					"Failed to remove an attribute (SecurityException).",
					"Message: " + e.getMessage()
				};
				logTabbedPane.logException(e);
			} catch (RemoteException e) {
				msg = "Failed to remove an attribute (RemoteException).";
				logTabbedPane.logException(e);
			} finally {
				if (msg != null) {
					JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		}
	}

	/**
	 * Makes a new instance of the entry's runtime class through its no-argument constructor and
	 * copies each public field that usableField accepts. Any failure is logged and null is
	 * returned.
	 */
	private Entry cloneEntry(final Entry attr)
	{
		try {
			final Class realClass =  attr.getClass();
			final Entry template = (Entry)realClass.newInstance();
			final Field[] f = realClass.getFields();
			for(int i = 0; i < f.length; i++) {
				if (usableField(f[i]))
					f[i].set(template, f[i].get(attr));
			}
			return template;
		} catch (Exception e) {
			logTabbedPane.logException(e);
		}
		return null;
	}

	/**
	 * Accepts a field only when it is none of static, final or transient, which are the fields an
	 * entry uses for matching. For example, a public static final constant gives a nonzero mask
	 * and returns false.
	 */
	private boolean usableField(final Field field)
    {
		Class desc;
		int mods;

		desc = field.getDeclaringClass();
		if (desc.isPrimitive())
			throw new IllegalArgumentException(
				"primitive types not allowed in an Entry");
		if (((mods = field.getModifiers()) & (Modifier.STATIC
											  | Modifier.FINAL
											  | Modifier.TRANSIENT)) == 0)
		{
			return true;
		} else {
			return false;
		}
    }

	/**
	 * Like cloneEntry, but sets every public field to null instead of copying it; any failure,
	 * such as a field that cannot take null, is logged and null is returned.
	 */
	private Entry generateTemplate(final Entry attr)
	{
		try {
			final Class realClass =  attr.getClass();
			final Entry template = (Entry)realClass.newInstance();
			final Field[] f = realClass.getFields();
			for(int i = 0; i < f.length; i++) {
				f[i].set(template, null);
			}
			return template;
		} catch (Exception e) {
			logTabbedPane.logException(e);
		}
		return null;
	}

	class DoubleClicker extends MouseAdapter
	{
		AttributeTreePanel parent = null;
		public DoubleClicker(final AttributeTreePanel parent)
		{
			this.parent = parent;
		}

		/**
		 * Reacts to a double or greater click on a node. Only leaves are edited, and only when
		 * client-controllable and editable; otherwise a warning says why. The path is scrolled
		 * into view for any double-clicked node.
		 */
		public void mouseClicked(final MouseEvent ev)
		{
			if(ev.getClickCount() >= 2) {
				final JTree tree = (JTree)ev.getSource();
				final TreePath path = tree.getPathForLocation(ev.getX(), ev.getY());

				if(path == null) return; // not on a node

				final ObjectNode node = (ObjectNode)path.getLastPathComponent();
				if (node.isLeaf()) {
					if (node.isControllable() == false) {
						JOptionPane.showMessageDialog(
							AttributeTreePanel.this,
							"This attribute is under service provider's control.",
							"Warning", JOptionPane.WARNING_MESSAGE);
					} else if (node.isEditable()) {
						parent.editField(node);
					} else {
						JOptionPane.showMessageDialog(
							AttributeTreePanel.this,
							"This field is not editable.",
							"Warning", JOptionPane.WARNING_MESSAGE);
					}
				}
				tree.scrollPathToVisible(path);
			}
		}
	}
}
