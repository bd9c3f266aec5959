package hu.lanlerex.irt.jgrid.browser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;

import net.jini.core.entry.Entry;

/**
 * The attribute templates of a view part. Changes are made on the templates themselves; the view
 * editor keeps the added and removed ones in its data.
 */
class ViewAttributeTreePanel extends EntryTreePanel
{
	private final List entries;
	private final ViewEditDialog dialog;

	public ViewAttributeTreePanel(Entry[] entries, ViewEditDialog dialog)
	{
		super(true);
		this.entries = new ArrayList(Arrays.asList(entries));
		this.dialog = dialog;
		refreshPanel();
	}

	protected Entry[] getEntryArray()
	{
		return (Entry[])entries.toArray(new Entry[entries.size()]);
	}

	/**
	 * @return The new template, or null if the class is not an attribute class that can be made.
	 */
	public Entry addAttr(String className)
	{
		try {
			Object attr = Class.forName(className).newInstance();
			if (attr instanceof Entry) {
				entries.add(attr);
				refreshPanel();
				return (Entry)attr;
			}
			JOptionPane.showMessageDialog(dialog, new String[] {"This class does not implement Entry interface.", className},
										  "Warning", JOptionPane.WARNING_MESSAGE);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(dialog, new String[] {"Can't make an attribute of this class:", className},
										  "Warning", JOptionPane.WARNING_MESSAGE);
		}
		return null;
	}

	/**
	 * @return The selected template, removed, or null if no template is selected.
	 */
	public Entry removeAttr()
	{
		ObjectNode node = (ObjectNode)tree.getLastSelectedPathComponent();
		if (node == null || !node.isEntryTop()) {
			JOptionPane.showMessageDialog(dialog, "Select a top of attribute folder.", "Warning",
										  JOptionPane.WARNING_MESSAGE);
			return null;
		}
		entries.remove(node.getObject());
		refreshPanel();
		return (Entry)node.getObject();
	}

	/**
	 * Asks a new value for the selected field; an empty one matches any value.
	 */
	public void editCurrentField()
	{
		ObjectNode node = (ObjectNode)tree.getLastSelectedPathComponent();
		if (node == null || !node.isEditable()) {
			JOptionPane.showMessageDialog(dialog, "Select a text field of an attribute.", "Warning",
										  JOptionPane.WARNING_MESSAGE);
			return;
		}
		Object result = JOptionPane.showInputDialog(dialog, "Input a new value", "Modify a field",
													JOptionPane.QUESTION_MESSAGE, null, null, node.getObject());
		if (result != null) {
			node.setValue(result.toString().length() == 0 ? null : result.toString());
			try {
				node.setObjectRecursive();
			} catch (Exception e) {
				LogTabbedPane.getInstance().logException(e);
			}
			model.nodeChanged(node);
		}
	}
}
