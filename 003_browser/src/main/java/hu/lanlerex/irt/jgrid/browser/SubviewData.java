/*
 * Holds the criteria for one subview and can be serialized. accept checks a service item in a
 * fixed order: service ID, then service types, then attribute templates, then item filters. It
 * rejects the item at the first failed check. Empty or null criteria place no limit, so a new
 * SubviewData accepts every item.
 */
package hu.lanlerex.irt.jgrid.browser;

import com.sun.jini.lookup.entry.LookupAttributes;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;

/**
 * Egy SubView belltsai: szolgltats-azonost, tpusok, attribtumok s szrk, amelyek alapjn a szolgltatsokat
 * elfogadja.
 */
public class SubviewData implements Serializable {

  /**
   * When null, accept does not restrict by service ID.
   */
  ServiceID serviceID = null;
  Vector serviceTypes = new Vector();
  Vector serviceAttributes = new Vector();
  Vector filterData = new Vector();
  String description = null;

  public SubviewData() {
  }

  public SubviewData(String desc) {
    this.description = desc;
  }

  public void setDescription(String s) {
    this.description = s;
  }

  public String getDescription() {
    return description;
  }

  public void setServiceID(ServiceID serviceID) {
    this.serviceID = serviceID;
  }

  public Vector getServiceTypes() {
    return serviceTypes;
  }

  /**
   * True only if every type class is available. With no types it is true.
   */
  public boolean isAvailable() {
    for (Iterator iter = serviceTypes.iterator(); iter.hasNext();)
      if (!((CodebasedClass) iter.next()).isAvailable())
        return false;
    return true;
  }

  /**
   * Skips any type whose class has not been loaded, so the result can be shorter than
   * serviceTypes.
   */
  public Vector getClasses() {
    CodebasedClass item;
    Vector result = new Vector();
    for (Iterator iter = serviceTypes.iterator(); iter.hasNext();) {
      item = (CodebasedClass) iter.next();
      if (item.getLoadedClass() != null)
        result.add(item.getLoadedClass());
    }
    return result;
  }

  public ServiceID getServiceID() {
    return serviceID;
  }

  public Vector getServiceAttributes() {
    return serviceAttributes;
  }

  public Vector getFilterData() {
    return filterData;
  }

  /**
   * The add methods check contains first, so adding the same element twice, as judged by equals,
   * keeps a single copy.
   */
  public void addType(CodebasedClass serviceType) {
    if (!serviceTypes.contains(serviceType))
      serviceTypes.add(serviceType);
  }

  public void removeType(CodebasedClass serviceType) {
    serviceTypes.remove(serviceType);
  }

  public void addAttribute(Entry attribute) {
    if (!serviceAttributes.contains(attribute))
      serviceAttributes.add(attribute);
  }

  public void removeAttribute(Entry attribute) {
    serviceAttributes.remove(attribute);
  }

  public void addFilterData(ServiceItemFilterData fData) {
    if (!filterData.contains(fData))
      filterData.add(fData);
  }

  public void removeFilterData(ServiceItemFilterData fData) {
    filterData.remove(fData);
  }

  public boolean accept(ServiceItem item) {
    // IDs are compared by their string forms, not with ServiceID.equals.
    if (serviceID != null)
      if (!item.serviceID.toString().equals(serviceID.toString()))
        return false;
    for (Iterator iter = serviceTypes.iterator(); iter.hasNext();) {
      CodebasedClass codebasedClass = (CodebasedClass) iter.next();
      Class serviceClass = codebasedClass.getLoadedClass();
      // A type whose class is not loaded is skipped, not treated as a failure, so it never rejects
      // an item.
      if (serviceClass != null)
        if (!serviceClass.isInstance(item.service))
          return false;
    }
    // Every template must be matched by at least one of the item's attributes. An item with no
    // attributes passes only if the template list is empty.
    for (Iterator iter = serviceAttributes.iterator(); iter.hasNext();) {
      Entry entry = (Entry) iter.next();
      boolean found = false;
      for (int i = 0; i < item.attributeSets.length; i++) {
        // Each template must match at least one item attribute whose class is the template's class
        // or a subclass of it, by Jini template rules, where null template fields match anything.
        if (entry.getClass().isAssignableFrom(item.attributeSets[i].getClass())) {
          if (LookupAttributes.matches(entry, item.attributeSets[i]))
            found = true;
        }
      }
      if (!found)
        return false;
    }
    ServiceItemFilterData currentFilter;
    // Each filter must accept the item. The first filter that refuses it causes rejection.
    for (Iterator iter = filterData.iterator(); iter.hasNext();) {
      currentFilter = (ServiceItemFilterData) iter.next();
      if (!currentFilter.getFilter().check(item))
        return false;
    }
    return true;
  }

  /**
   * Returns the description as it stands, which is null when the no-argument constructor was used
   * and no description was set later.
   */
  public String toString() {
    return description;
  }
}
