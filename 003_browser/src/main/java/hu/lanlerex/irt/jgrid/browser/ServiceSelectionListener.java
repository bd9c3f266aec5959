package hu.lanlerex.irt.jgrid.browser;

/**
 * Listener notified about service selection.
 */
public interface ServiceSelectionListener {
  /**
   * Called when a service is selected
   */
  public void serviceSelected(ServiceNodeObject node);
}
