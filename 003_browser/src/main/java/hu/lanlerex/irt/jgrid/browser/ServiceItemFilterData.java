/*
 * Pairs a service item filter with a description, readable and writable through getters and
 * setters. toString returns the description, so any display that calls toString shows the
 * description text.
 */
package hu.lanlerex.irt.jgrid.browser;

import java.io.Serializable;

import net.jini.lookup.ServiceItemFilter;

/**
 * A service item filter together with its description.
 */
public class ServiceItemFilterData implements Serializable {

  private ServiceItemFilter filter;
  private String description;

  public ServiceItemFilterData(){
  }

  public ServiceItemFilterData(ServiceItemFilter filter, String description) {
    this.filter = filter;
    this.description = description;
  }

  public void setFilter(ServiceItemFilter filter) {
    this.filter = filter;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public ServiceItemFilter getFilter() {
    return filter;
  }

  public String getDescription() {
    return description;
  }

  /**
   * Returns null if the no-argument constructor was used and setDescription was never called.
   */
  public String toString(){
    return description;
  }

}
