/*
 * Adapts one group's service list from a TreeModelInterface into a Swing list model of icon items.
 * It registers itself as a tree listener, and on any tree event it re-reads the list for its group
 * name and reports the whole range as changed. getElementAt wraps each ServiceNodeObject in a
 * fresh ServiceIconListItem that carries its trust flag.
 */
package hu.lanlerex.irt.jgrid.browser;

import java.util.ArrayList;

import javax.swing.AbstractListModel;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

import net.jini.core.lookup.ServiceItem;

class BrowserIconListModel extends AbstractListModel implements
			TreeModelListener
{
	private TreeModelInterface treeModel = null;
	private String groupname             = null;
	private ArrayList objectList         = null;

	public BrowserIconListModel(final TreeModelInterface treeModel,
								final String groupname)
	{
		super();

		this.treeModel = treeModel;
		this.groupname = groupname;
		treeModel.addTreeModelListener(this);
		objectList = treeModel.getServiceNodeList(groupname);
	}

	/**
	 * Shares its lock with the event handlers, which replace objectList, so an element is read
	 * from a single whole list.
	 */
	public synchronized Object getElementAt(final int index)
	{
		final Object element = objectList.get(index);
		final ServiceItem si = ((ServiceNodeObject)element).getServiceItem();
		return new ServiceIconListItem(si,
									   ((ServiceNodeObject)element).isTrusted());
	}

	public int getSize()
	{
		return objectList.size();
	}

	/**
	 * interface TreeModelListener
	 */

	public void treeNodesChanged(final TreeModelEvent e)
	{
		synchronized (this) {
			objectList = treeModel.getServiceNodeList(groupname);
			// The whole range 0 to size-1 is reported, e.g. 0 to 4 for five services; for an empty
			// list the range is 0 to -1.
			fireContentsChanged(this, 0, getSize() - 1);
		}
	}

	/**
	 * interface TreeModelListener
	 */

	public void treeNodesInserted(final TreeModelEvent e)
	{
		synchronized (this) {
			objectList = treeModel.getServiceNodeList(groupname);
			fireContentsChanged(this, 0, getSize() - 1);
		}
	}

	/**
	 * interface TreeModelListener
	 */

	public void treeNodesRemoved(final TreeModelEvent e)
	{
		synchronized (this) {
			objectList = treeModel.getServiceNodeList(groupname);
			fireContentsChanged(this, 0, getSize() - 1);
		}
	}

	/**
	 * interface TreeModelListener
	 */

	public void treeStructureChanged(final TreeModelEvent e)
	{
		synchronized (this) {
			objectList = treeModel.getServiceNodeList(groupname);
			fireContentsChanged(this, 0, getSize() - 1);
		}
	}
}
