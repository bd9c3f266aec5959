/*
 * Two checks on a service item's attribute sets: whether any is a UIDescriptor, and whether any is
 * a JGridService entry. Each stops at the first match and returns false for an empty array.
 */
package hu.lanlerex.irt.jgrid.browser;

import jgrid.core.entry.JGridService;

import net.jini.core.lookup.ServiceItem;
import net.jini.lookup.entry.UIDescriptor;

public class BrowserUtil
{
	
	public static boolean hasUI(ServiceItem item)
	{
		boolean found           = false;
		for (int i = 0; i < item.attributeSets.length; i++) {
			if (item.attributeSets[i] instanceof UIDescriptor)
			{
				found = true;
				break;
			}
		}
		return found;
	}


	public static boolean hasJGridAttribute(ServiceItem item)
	{
		for (int i = 0; i < item.attributeSets.length; i++)
			if (item.attributeSets[i] instanceof JGridService)
				return true;

		return false;
	}
}
