/*
 * Base table model that shows one group's services from a TreeModelInterface; subclasses choose
 * the columns and the value in each cell. Rows are ServiceNodeObjects from the group's list, and
 * the helper getters give name, manufacturer, version and service ID, falling back to "processing"
 * while a node has no ServiceItem yet. Every tree event becomes a table event for all rows.
 * getRowCount re-reads the list, so row indexes used by the getters refer to the list fetched at
 * the last count.
 */
package hu.lanlerex.irt.jgrid.browser;

import java.util.ArrayList;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceItem;
import net.jini.lookup.entry.ServiceInfo;

abstract class BrowserTableModel extends AbstractTableModel implements
			TreeModelListener
{
	protected TreeModelInterface treeModel = null;
	protected ArrayList objectList         = null;
	protected String groupname             = null;

	/**
	 * A model made this way has no tree model or group until a subclass assigns them, and
	 * getRowCount reads both.
	 */
	public BrowserTableModel()
	{
		super();
	}

	public BrowserTableModel(final TreeModelInterface treeModel,
							 final String groupname)
	{
		super();
		this.treeModel = treeModel;
		this.groupname = groupname;
		treeModel.addTreeModelListener(this);
		objectList = treeModel.getServiceNodeList(groupname);
	}

	public synchronized int getRowCount()
	{
		// The list is fetched again on each count, so the row count tracks the tree without
		// waiting for an event.
		objectList = treeModel.getServiceNodeList(groupname);
		return objectList.size();
	}

	public abstract int getColumnCount();

	public abstract String getColumnName(int column);

	public abstract Object getValueAt(int row, int column);

	/**
	 * The name comes from the first ServiceInfo attribute, where a null name shows as "null".
	 * Without one it is the proxy's class name after the last dot, e.g. com.example.FooImpl gives
	 * FooImpl.
	 */
	protected synchronized String getName(final int row)
	{
		final ServiceNodeObject object =
			(ServiceNodeObject)objectList.get(row);
		final ServiceItem item = object.getServiceItem();
		if (item != null) {
			final Entry[] entries = item.attributeSets;
			for (int i = 0; i < entries.length; i++) {
				if (entries[i] instanceof ServiceInfo) {
					final String name = ((ServiceInfo)entries[i]).name;
					return (name == null ? "null" : name);
				}
			}
			final String fullName = item.service.getClass().getName();
			final int lastDot = fullName.lastIndexOf('.');
			final String shortName = (lastDot == -1 ? fullName :
									  fullName.substring(lastDot + 1));
			return shortName;
		} else {
			return "processing";
		}
	}

	protected synchronized String getManufacturer(final int row)
	{
		final ServiceNodeObject object =
			(ServiceNodeObject)objectList.get(row);
		final ServiceItem item = object.getServiceItem();
		if (item != null) {
			final Entry[] entries = item.attributeSets;
			for (int i = 0; i < entries.length; i++) {
				if (entries[i] instanceof ServiceInfo) {
					final String value = ((ServiceInfo)entries[i]).manufacturer;
					return (value == null ? "null" : value);
				}
			}
			// "n/a" means there is no ServiceInfo attribute, while "null" means one exists with no
			// manufacturer set.
			return "n/a";
		} else {
			return "processing";
		}
	}

	protected synchronized String getVersion(final int row)
	{
		final ServiceNodeObject object =
			(ServiceNodeObject)objectList.get(row);
		final ServiceItem item = object.getServiceItem();
		if (item != null) {
			final Entry[] entries = item.attributeSets;
			for (int i = 0; i < entries.length; i++) {
				if (entries[i] instanceof ServiceInfo) {
					final String value = ((ServiceInfo)entries[i]).version;
					return (value == null ? "null" : value);
				}
			}
			return "n/a";
		} else {
			return "processing";
		}
	}

	protected synchronized Object getServiceID(final int row)
	{
		final ServiceNodeObject object =
			(ServiceNodeObject)objectList.get(row);
		final ServiceItem item = object.getServiceItem();
		if (item != null) {
			return item.serviceID;
		} else {
			return "processing";
		}
	}

	public synchronized void treeNodesChanged(final TreeModelEvent e)
	{
		// A TableModelEvent built from the source alone marks all row data as changed, so the
		// table redraws every row whatever the tree event was.
		fireTableChanged(new TableModelEvent(this));
	}

	public synchronized void treeNodesInserted(final TreeModelEvent e)
	{
		fireTableChanged(new TableModelEvent(this));
	}

	public synchronized void treeNodesRemoved(final TreeModelEvent e)
	{
		fireTableChanged(new TableModelEvent(this));
	}

	public synchronized void treeStructureChanged(final TreeModelEvent e)
	{
		fireTableChanged(new TableModelEvent(this));
	}
}
