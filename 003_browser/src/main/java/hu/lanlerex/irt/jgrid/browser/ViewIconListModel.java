/*
 * Presents the services that a ViewTreeModel lists for one ViewData as a Swing list of
 * ServiceIconListItem objects. The model registers itself as a listener on the tree model and
 * answers every tree change by firing a contents change over the whole range. getSize fetches the
 * node list again on each call, so getElementAt indexes the most recent fetch.
 */
package hu.lanlerex.irt.jgrid.browser;

import java.util.ArrayList;

import javax.swing.AbstractListModel;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

import net.jini.core.lookup.ServiceItem;

class ViewIconListModel extends AbstractListModel implements TreeModelListener
{
	ViewTreeModel	treeModel = null;
	ViewData		viewdata = null;
	ArrayList		objectList = null;
	
	
	
	public ViewIconListModel(ViewTreeModel tm, ViewData dat)
	{
		super();
		treeModel = tm;
		viewdata = dat;
		tm.addTreeModelListener(this);
		objectList = tm.getServiceNodeList(dat);
	}
	
	
	
	/**
	 * Builds a new item on every call from the node's service item and trusted flag.
	 */
	public synchronized Object getElementAt(int index)
	{
		Object element = objectList.get(index);
		ServiceItem	si = ((ServiceNodeObject)element).getServiceItem();
		return new ServiceIconListItem(si, ((ServiceNodeObject)element).isTrusted());
	}
	
	
	public int getSize()
	{
		objectList = treeModel.getServiceNodeList(viewdata);
		return objectList.size();
	}
	
	
	public void treeNodesChanged(TreeModelEvent e)
	{
		fireContentsChanged(this, 0, getSize()-1);
	}
	
	public void treeNodesInserted(TreeModelEvent e)
	{
		fireContentsChanged(this, 0, getSize()-1);
	}
	
	public void treeNodesRemoved(TreeModelEvent e)
	{
		fireContentsChanged(this, 0, getSize()-1);
	}
	
	public synchronized void treeStructureChanged(TreeModelEvent e)
	{
		fireContentsChanged(this, 0, getSize()-1);
	}
}
