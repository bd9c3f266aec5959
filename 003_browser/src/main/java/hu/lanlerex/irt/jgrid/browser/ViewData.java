/*
 * Represents a service view as a serializable tree. DATA leaves wrap one SubviewData, and AND/OR
 * nodes hold a Vector that mixes ViewData and SubviewData branches. The query methods (accept,
 * getCoveringFilter, isAvailable, getAllEntries, getAllInterfaces) recurse into ViewData branches
 * and evaluate SubviewData branches directly. getCoveringFilter keeps the AND/OR structure as
 * nested CompositeFilters, while getCoveringTemplate flattens every type and entry of the subtree
 * into one ServiceTemplate. The no-argument constructor leaves opMode at 0, which is DATA, with no
 * data, so setSubviewData must be called before any query.
 */
package hu.lanlerex.irt.jgrid.browser;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import jgrid.core.filter.CompositeFilter;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.lookup.ServiceItemFilter;

/**
 *
 * <p>ViewData class is a tree data structure that has two types of nodes according
 * to the OperatorMode assigned.</p>
 * <p>Terminal nodes (DATA):<br>
 * Wrap a SubviewData object that describes a class of services to be included
 * in the view. Service class is determined via criteria:
 * <ul>
 * <li> Service type: the classes (interfaces) of the covering template
 * <li> Service attributes: entries that every member of the view should match.
 * <li> Service ID: the covering template covers only the exact service with this ID.
 * </ul>
 * <p>Non-terminal nodes:<br>
 *  Combine their branches (ViewData or SubviewData objects) in two modes:
 *  <ul>
 *  <li>AND: every service in the view will meet the criteria of
 *  every branch.
 *  <li>OR: every service in the view will meet the criteria of
 *  at least one of the branches.
 *  </ul>
 *
 * @see	CompositeFilter
 *
 */
public class ViewData implements Serializable {

	long serialVersionUID = 1000000000000000001L;
	/**
	 * Values for opMode; because DATA is 0, a node whose opMode was never set counts as a leaf.
	 */
	public static final int DATA = 0;
	public static final int AND = 1;
	public static final int OR = 2;
    
    /**
     * Although these are bit values, setRange and isInRange compare them by equality, so a
     * combination such as 0x3 is rejected.
     */
    public static final int RANGE_LOCAL = 0x1;
    public static final int RANGE_WIDEAREA = 0x2;
    public static final int RANGE_BOTH = 0x4;
	
	private String description="";
	private int opMode;
    private int range=RANGE_BOTH;
	/**
	 * Holds ViewData and SubviewData objects side by side, and every traversal tells them apart
	 * with instanceof; only AND and OR nodes read it.
	 */
	private Vector branches = new Vector();
	/**
	 * Read only when opMode is DATA.
	 */
	private SubviewData data = null;
	
	public ViewData() {
	}
	
	/**
	 * opMode is not validated: a value other than 0, 1 or 2 makes accept return false and makes
	 * getCoveringFilter combine the branches with OR.
	 */
	public ViewData(int opMode) {
		this.opMode = opMode;
	}
	
    public ViewData(SubviewData data) {
        opMode = DATA;
        this.data = data; 
    }
    
    public void setRange(int range){
        if (range!=RANGE_LOCAL && range!=RANGE_WIDEAREA && range!=RANGE_BOTH)
                    throw new IllegalArgumentException("Invalid ViewData.range value: "+range);
        
        this.range = range;
    }
    
    public int getRange(){
        return range;
    }
	
	/**
	 * Any component that displays this object through toString shows the user-set description,
	 * which is empty by default.
	 */
	public String toString() {
		return description;
	}
	
	public int getOpMode() {
		return opMode;
	}
	
	public void setOpMode(int opMode) {
		this.opMode=opMode;
	}
	
	/**
	 * Returns the live Vector, so changes made by the caller alter this tree directly.
	 */
	public Vector getBranches() {
		return this.branches;
	}
    
    public void setDescription(String desc){
        description=desc;
    }
    
    public String getDescription() {
        return description;
    }
	
	/**
	 * Builds nested filters. In DATA mode it ANDs all of the subview's filters. Otherwise the
	 * operator comes from opMode, each ViewData branch adds its own filter recursively, and each
	 * SubviewData branch adds an AND subfilter. For example, an OR node with branches [s with
	 * filters f1,f2; v] yields OR(AND(f1,f2), v's filter).
	 */
	public ServiceItemFilter getCoveringFilter() {
		CompositeFilter result = new CompositeFilter();

        // filter operators: 1 combines with AND, 2 with OR
        if (opMode == DATA) {
            result.setOperator(1);
            Vector filters = data.getFilterData();
            Iterator iter = filters.iterator();
            while (iter.hasNext()) {
                ServiceItemFilterData item = (ServiceItemFilterData)iter.next();
                result.add(item.getFilter());
            }
        } else {
			if (opMode==AND)
	            result.setOperator(1);
			else
				result.setOperator(2);
			
	        Iterator iter = branches.iterator();
	        while (iter.hasNext()) {
	        	Object branch = iter.next();
				if (branch instanceof ViewData)
					result.add(((ViewData)branch).getCoveringFilter()); 
				else {
					// Operator 1 (AND), so every filter of this one SubviewData must pass.
					CompositeFilter subfilter = new CompositeFilter(1);
					Vector filters = ((SubviewData)branch).getFilterData();
					// A SubviewData whose filter data is null adds nothing, not even an empty
					// subfilter.
					if (filters != null) 
					{
						Iterator iter2 = filters.iterator();
						while (iter2.hasNext()) {
							Object o = iter2.next();
							ServiceItemFilterData item = (ServiceItemFilterData)o;
							subfilter.add(item.getFilter());
						}
						result.add(subfilter);
					}
				}
	        }
        }

        return result;
	}
    
    /**
     * Requires every branch to be available for both AND and OR nodes; a node with no branches
     * counts as available.
     */
    public boolean isAvailable() {
        if (opMode == DATA)
            return data.isAvailable();
        else {
        	Iterator iter = branches.iterator();
        	while (iter.hasNext()) {
    			Object item = iter.next();
				if (item instanceof SubviewData) {
					if (!((SubviewData)item).isAvailable()) {
						return false;
					}
				} else
					if (!((ViewData)item).isAvailable()) {
						return false;
					}
        	}
        }
        return true;
    }
	
	/**
	 * A DATA node keeps its service ID. Other nodes use a null ID, the union of all loaded types
	 * and all entries from every branch, so the template ignores the AND/OR operator.
	 */
	public ServiceTemplate getCoveringTemplate() {
        if (opMode == DATA)
            return new ServiceTemplate(data.getServiceID(),(Class[])data.getClasses().toArray(new Class[0]), (Entry[])data.getServiceAttributes().toArray(new Entry[0]));
        else
            return new ServiceTemplate(null, (Class[])getAllInterfaces().toArray(new Class[0]), (Entry[])getAllEntries().toArray(new Entry[0]));
	}
	
	/**
	 * Collects entries depth-first in branch order; duplicates are kept because the result is a
	 * Vector.
	 */
	public Vector getAllEntries() {
		Vector entries = new Vector();

        if (opMode != DATA) {
	        Iterator iter = branches.iterator();
	        while(iter.hasNext()){
    			Object item = iter.next();
				if (item instanceof SubviewData) {
					entries.addAll( ((SubviewData)item).getServiceAttributes() );
				} else
					entries.addAll( ((ViewData)item).getAllEntries() );
	        }
        } else 
        	entries.addAll(data.getServiceAttributes());

        return entries;
	}
	
	/**
	 * The Set collapses duplicate classes, and service types whose getLoadedClass returns null are
	 * skipped.
	 */
	public Set getAllInterfaces() {
        Set classes = new HashSet();
		if (opMode==DATA){
            Iterator iter = data.getServiceTypes().iterator();
            while (iter.hasNext()) {
                CodebasedClass cclass = (CodebasedClass)iter.next();
                Class clazz = cclass.getLoadedClass();
                if (clazz != null)
                    classes.add(clazz);
            }
            return classes;
		} else {
	        Iterator iter = branches.iterator();
	        while(iter.hasNext()){
    			Object item = iter.next();
				if (item instanceof SubviewData) {
		            Iterator iter2 = ((SubviewData)item).getServiceTypes().iterator();
		            while (iter2.hasNext()) {
		                CodebasedClass cclass = (CodebasedClass)iter2.next();
		                Class clazz = cclass.getLoadedClass();
		                if (clazz!=null)
		                    classes.add(clazz);
		            }
				} else
					classes.addAll(((ViewData)item).getAllInterfaces());
	        }
		}
        return classes;
	}
	
    /**
     * Tries this node's own branches first, comparing by equals, then searches ViewData branches
     * depth-first and stops at the first removal. A DATA node always returns false.
     */
    protected boolean doRemoveView(Object data) {
        if (opMode == AND || opMode==OR) {
            if (branches.contains(data)) {
                branches.remove(data);
                return true;
            } else {
                Iterator iter = branches.iterator();
                while (iter.hasNext()) {
                	Object item = iter.next();
                	if ((item instanceof ViewData) && ((ViewData)item).doRemoveView(data))
                        return true;
                }
                return false;
            }
        } else
            return false;
    }

	public boolean removeView(ViewData data) {
		return doRemoveView(data);
	}

	public boolean removeView(SubviewData data) {
		return doRemoveView(data);
	}
	
	/**
	 * Compares by identity, not equals, and is false for any node that is not DATA.
	 */
	public boolean hasSubviewData(SubviewData data) {
        if (opMode==DATA && this.data==data) {
            return true;
        } else
            return false;
	}
	
	public void setSubviewData(SubviewData data) {
        if (opMode == DATA)
            this.data = data;
        else
            throw new IllegalStateException("Cannot set ViewData.data is opMode is not DATA.");
	}
	
	/**
	 * No opMode check: branches added to a DATA node are ignored by every query, since each query
	 * uses data in that mode.
	 */
	public void addBranch(ViewData data) {
		branches.add(data);
	}

	public void addBranch(SubviewData data) {
		branches.add(data);
	}
	
	/**
	 * Affects only this node's direct branches, unlike removeView, which searches the whole
	 * subtree.
	 */
	public void removeBranch(ViewData data) {
		branches.remove(data);
	}

	public void removeBranch(SubviewData data) {
		branches.remove(data);
	}

    /**
     * Matches if this view's range or the argument is RANGE_BOTH, or the two are equal: a service
     * found both locally and wide-area is in the range of every view.
     */
    public boolean isInRange(int range){
        if (range!=RANGE_LOCAL && range!=RANGE_WIDEAREA && range!=RANGE_BOTH)
            throw new IllegalArgumentException("Invalid range value: "+range);
        
        // For example, a RANGE_LOCAL view gives false for RANGE_WIDEAREA and true for RANGE_LOCAL
        // or RANGE_BOTH.
        if (this.range==RANGE_BOTH || range==RANGE_BOTH || (this.range==range))
            return true;
        else
            return false;
    }
    
	/**
	 * An AND or OR node with no branches accepts every item. AND stops at the first rejecting
	 * branch and OR at the first accepting one; branch objects of any other class are skipped. For
	 * example, OR over [s1 rejects, s2 accepts] returns true at s2.
	 */
	public boolean accept(ServiceItem item) {
        if (opMode == AND) {
        	if (branches.isEmpty()) return true;
            
			Iterator iter = branches.iterator();
			while (iter.hasNext()) {
				Object next = iter.next();
				if (next instanceof ViewData) {
					ViewData viewdata = (ViewData)next;
					if (!viewdata.accept(item))
						return false;
				} else if (next instanceof SubviewData) {
					SubviewData subviewdata = (SubviewData)next;
					if (!subviewdata.accept(item))
						return false;
				}
			}
			return true;
        } else if (opMode == OR) {
        	if (branches.isEmpty()) return true;
        	
			Iterator iter = branches.iterator();
			while (iter.hasNext()) {
            	Object next = iter.next();
				if (next instanceof ViewData) {
					ViewData viewdata = (ViewData)next;
					if (viewdata.accept(item))
						return true;
				} else if (next instanceof SubviewData) {
					SubviewData subviewdata = (SubviewData)next;
					if (subviewdata.accept(item))
						return true;
				}
			}
			return false;
        } else if (opMode == DATA) {
            return data.accept(item);
        } else
            return false;
    }
	
}
