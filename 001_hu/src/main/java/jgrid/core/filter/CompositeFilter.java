package jgrid.core.filter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.jini.core.lookup.ServiceItem;
import net.jini.lookup.ServiceItemFilter;

/**
 * Combines filters with an operator: 1 AND (passes what every filter passes), 2 OR (what any
 * filter passes; with no filters, everything), 3 NOT (what not every filter passes, so the
 * negation of a single filter). Any other operator passes nothing.
 */
public class CompositeFilter implements ServiceItemFilter, Serializable {

	private static final long serialVersionUID = 1L;

	private final List<ServiceItemFilter> filters = new ArrayList<ServiceItemFilter>();

	private int operator;


	/**
	 * An AND filter.
	 */
	public CompositeFilter() {

		this(1);
	}


	public CompositeFilter(int operator) {

		this.operator = operator;
	}


	public int getOperator() {

		return operator;
	}


	public void setOperator(int operator) {

		this.operator = operator;
	}


	/**
	 * @return The combined filters themselves, not a copy.
	 */
	public List<ServiceItemFilter> getFilterList() {

		return filters;
	}


	public void add(ServiceItemFilter filter) {

		filters.add(filter);
	}


	public boolean check(ServiceItem item) {

		switch (operator) {
		case 1:
			return all(item);
		case 2:
			for (ServiceItemFilter filter : filters) {
				if (filter.check(item)) {
					return true;
				}
			}
			return filters.isEmpty();
		case 3:
			return !all(item);
		default:
			return false;
		}
	}


	private boolean all(ServiceItem item) {

		for (ServiceItemFilter filter : filters) {
			if (!filter.check(item)) {
				return false;
			}
		}
		return true;
	}
}
