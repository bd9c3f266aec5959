package hu.lanlerex.irt.jgrid.browser;

import net.jini.core.lookup.ServiceItem;

/**
 * Interface definition for objects added to the service lists.
 */
interface ServiceNodeObject {

  /**
   * Return the ServiceItem for this object
   */
  public ServiceItem getServiceItem();

  /**
   * Return true if this Object is considered trusted
   */
  public boolean isTrusted();

  /**
   * The Object should discard any shared resources
   * it owns.
   */
  public void discard();
}
