/*
 * Keeps a lifecycle state for a named component and passes errors up a tree of components. A child
 * added through addSubComponent gets its parent as error listener. When the child's onError runs,
 * the child marks itself ERROR and calls the parent's onError with itself as source. The parent
 * then marks itself ERROR and hands the error on to its own listener in turn.
 */
package hu.torvalin.jgrid.comm;

import hu.lanlerex.irt.jgrid.compute.ErrorListener;
import hu.lanlerex.irt.jgrid.compute.ManagedResource;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class ManagedComponent
  implements ErrorListener, ManagedResource
{
  /**
   * Counter used only while the constants below are set up. It ends at 5, the number of states,
   * and then serves as the exclusive upper bound in the range checks. The constants and stateNames
   * must keep the same order.
   */
  private static int LASTSTATE = 0;
  public static final int ERROR = LASTSTATE++;
  public static final int CREATED = LASTSTATE++;
  public static final int RUNNING = LASTSTATE++;
  public static final int STOPPING = LASTSTATE++;
  public static final int STOPPED = LASTSTATE++;
  static final String[] stateNames = { "ERROR", "CREATED", "RUNNING", "STOPPING", "STOPPED" };

  private int state;
  private final String name;
  public Logger log = Logger.getLogger(getClass().getName());
  private final List subComponents;
  protected ErrorListener errorListener;

  protected ManagedComponent(String name)
  {
    this.name = name;
    this.state = CREATED;
    this.subComponents = new LinkedList();
  }

  public String getName() {
    return this.name;
  }

  public int getState() {
    return this.state;
  }

  public String getStateText() {
    return stateNames[this.state];
  }

  protected String getStateText(int state)
  {
    String res;
    if ((state < 0) || (state >= LASTSTATE))
      res = "Unknown";
    else
      res = stateNames[state];
    return res;
  }

  public void setState(int state)
  {
    if ((state < 0) || (state >= LASTSTATE)) {
      throw new IllegalArgumentException("Internal error! Unknown state: " + state);
    }
    if (this.log.isLoggable(Level.FINEST)) {
      // Logged before the assignment, so the parameters hold the old state followed by the new
      // one.
      this.log.log(Level.FINEST, "State changed", new Object[] { getName(), stateNames[this.state], stateNames[state] });
    }
    this.state = state;
  }

  protected void assertState(int expected)
  {
    if (expected != getState())
      throw new IllegalStateException(getName() + " is not in expected(" + getStateText(expected) + ") state.");
  }

  public final void onError(ManagedResource source, Throwable error)
  {
    // Marks this component ERROR before telling the listener, so the listener already sees the
    // failed state. With no listener registered, the error goes no further.
    preOnError();
    if (this.errorListener != null)
      this.errorListener.onError(this, error);
    postOnError();
  }

  protected void preOnError() {
    setState(ERROR);
  }

  protected void postOnError() {
  }

  public void registerErrorListener(ErrorListener listener) {
    this.errorListener = listener;
  }

  protected void addSubComponent(ManagedComponent comp)
  {
    // The contains check keeps a component from being listed or re-registered twice.
    if (!(this.subComponents.contains(comp))) {
      this.subComponents.add(comp);
      comp.registerErrorListener(this);
    }
  }

  protected void removeSubComponent(ManagedComponent comp) {
    this.subComponents.remove(comp);
    // The listener is cleared even if comp was never listed here.
    comp.registerErrorListener(null);
  }
}
