package hu.lanlerex.irt.jgrid.browser;

/**
 * Interface defines a logging method interface for different Swing components
 *
 */
public interface LoggerPanel {
  /**
   * Adds one message to the implementor's log.
   */
  public void logMessage(String message);

  /**
   * Adds a throwable to the implementor's log.
   */
  public void logException(Throwable t);
}
