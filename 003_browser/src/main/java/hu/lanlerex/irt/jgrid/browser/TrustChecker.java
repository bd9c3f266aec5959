package hu.lanlerex.irt.jgrid.browser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.jini.config.Configuration;
import net.jini.constraint.BasicMethodConstraints;
import net.jini.core.constraint.InvocationConstraints;
import net.jini.core.lookup.ServiceItem;
import net.jini.lookup.LookupCache;
import net.jini.lookup.ServiceDiscoveryEvent;
import net.jini.lookup.ServiceDiscoveryListener;
import net.jini.security.Security;

/**
 * Passes the events of the browser's lookup cache on to its listeners, after verifying that each
 * service's proxy can be trusted: a trusted item arrives in a TrustedServiceDiscoveryEvent, any
 * other in a plain ServiceDiscoveryEvent. A new listener first gets the services passed on
 * before, so it learns of each service once.
 */
class TrustChecker implements ServiceDiscoveryListener {

  /**
   * An event whose service proxy passed the trust verification.
   */
  static class TrustedServiceDiscoveryEvent extends ServiceDiscoveryEvent {

    private static final long serialVersionUID = 1L;

    TrustedServiceDiscoveryEvent(Object source, ServiceItem preEventItem, ServiceItem postEventItem) {
      super(source, preEventItem, postEventItem);
    }
  }

  private final List listeners = new ArrayList();

  /**
   * The events of the services present, by service ID, in the order they came.
   */
  private final Map known = new LinkedHashMap();

  /**
   * @param config The browser's configuration; trust is verified with the JVM's trust verifiers,
   *        with no constraints on the calls they make.
   */
  TrustChecker(Configuration config, LookupCache cache) {
    if (cache != null)
      cache.addListener(this);
  }

  /**
   * Adds a listener and tells it of the services known now.
   */
  synchronized void addListener(ServiceDiscoveryListener listener) {
    listeners.add(listener);
    for (Iterator it = known.values().iterator(); it.hasNext();)
      listener.serviceAdded((ServiceDiscoveryEvent) it.next());
  }

  synchronized void removeListener(ServiceDiscoveryListener listener) {
    listeners.remove(listener);
  }

  static boolean isTrusted(ServiceItem item) {
    try {
      Security.verifyObjectTrust(item.service, item.service.getClass().getClassLoader(),
                                 Collections.singleton(new BasicMethodConstraints(InvocationConstraints.EMPTY)));
      return true;
    } catch (Exception ex) {
      return false;
    }
  }

  private ServiceDiscoveryEvent checked(ServiceItem pre, ServiceItem post) {
    return event(pre, post, isTrusted(post != null ? post : pre));
  }

  private ServiceDiscoveryEvent event(ServiceItem pre, ServiceItem post, boolean trusted) {
    return trusted ? new TrustedServiceDiscoveryEvent(this, pre, post) : new ServiceDiscoveryEvent(this, pre, post);
  }

  public void serviceAdded(ServiceDiscoveryEvent ev) {
    ServiceDiscoveryEvent checked = checked(null, ev.getPostEventServiceItem());
    synchronized (this) {
      known.put(ev.getPostEventServiceItem().serviceID, checked);
      for (int i = 0; i < listeners.size(); i++)
        ((ServiceDiscoveryListener) listeners.get(i)).serviceAdded(checked);
    }
  }

  public void serviceRemoved(ServiceDiscoveryEvent ev) {
    ServiceDiscoveryEvent checked = checked(ev.getPreEventServiceItem(), null);
    synchronized (this) {
      known.remove(ev.getPreEventServiceItem().serviceID);
      for (int i = 0; i < listeners.size(); i++)
        ((ServiceDiscoveryListener) listeners.get(i)).serviceRemoved(checked);
    }
  }

  public void serviceChanged(ServiceDiscoveryEvent ev) {
    ServiceDiscoveryEvent checked = checked(ev.getPreEventServiceItem(), ev.getPostEventServiceItem());
    synchronized (this) {
      known.put(ev.getPostEventServiceItem().serviceID,
                event(null, ev.getPostEventServiceItem(), checked instanceof TrustedServiceDiscoveryEvent));
      for (int i = 0; i < listeners.size(); i++)
        ((ServiceDiscoveryListener) listeners.get(i)).serviceChanged(checked);
    }
  }
}
