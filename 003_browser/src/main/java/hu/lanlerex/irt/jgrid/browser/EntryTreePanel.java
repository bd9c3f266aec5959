package hu.lanlerex.irt.jgrid.browser;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;

import net.jini.core.entry.Entry;
import net.jini.lookup.entry.ServiceControlled;

/**
 * A tree of attributes and their fields. Attributes that the service controls can't be changed
 * here, nor can any attribute of a panel that is not controllable.
 */
abstract class EntryTreePanel extends JPanel
{
	protected JTree tree;
	protected DefaultTreeModel model;
	protected ObjectNode root;
	private final boolean controllable;

	public EntryTreePanel(boolean controllable)
	{
		super(new BorderLayout());
		this.controllable = controllable;
		root = new ObjectNode("Attributes", controllable);
		model = new DefaultTreeModel(root);
		tree = new JTree(model);
		add(new JScrollPane(tree), BorderLayout.CENTER);
	}

	/**
	 * @return The attributes to show.
	 */
	protected abstract Entry[] getEntryArray();

	/**
	 * Builds the tree again from the attributes.
	 */
	public void refreshPanel()
	{
		root.removeAllChildren();
		Entry[] entries = getEntryArray();
		for (int i = 0; entries != null && i < entries.length; i++) {
			ObjectNode node = new ObjectNode(entries[i], controllable && !(entries[i] instanceof ServiceControlled));
			root.add(node);
			recursiveObjectTree(node);
		}
		model.reload();
	}

	/**
	 * Adds the nodes of the node's fields below it.
	 */
	protected void recursiveObjectTree(ObjectNode node)
	{
		node.addFieldNodes();
	}
}
