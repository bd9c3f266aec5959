package hu.torvalin.jgrid.comm;

/**
 * The role of this class is to support the functionality of ManagedComponents.
 * Runnable units may extend this class instead of managed component class since
 * is has runnable functionality out of box. Class implements the thread body
 * and error handling. Extending classes have only to implement the RUNNABLE's
 * body.
 *
 */
public abstract class RunnableManagedComponent
  extends ManagedComponent
  implements Runnable
{
  protected RunnableManagedComponent(String name)
  {
    super(name);
  }

  /**
   * Method run is the main body of the thread. It sets the component into the
   * RUNNING state and calls body(). Afterwards the component is STOPPED, or in
   * the error state if body() threw.
   *
   * @see java.lang.Runnable#run()
   */
  public final void run()
  {
    setState(RUNNING);
    try
    {
      body();
      // This line is reached only when body() returns normally. If body() throws, onError leaves
      // the state at ERROR.
      setState(STOPPED);
    }
    catch (Throwable t)
    {
      onError(this, t);
    }
    finally
    {
      // Runs in both cases, after the final state has been set.
      cleanup();
    }
    this.log.fine(getName() + ": terminated");
  }

  /**
   * This method is similar to the Runnable's run() method.
   *
   */
  protected abstract void body()
    throws Exception;

  public final void shutdown()
  {
    preShutdown();
    this.log.fine(getName() + ": Shutting down");
    // A loop in body() that tests for RUNNING sees STOPPING and exits. postShutdown() lets a
    // subclass wake a blocked body.
    setState(STOPPING);
    postShutdown();
  }
  
  /** Called before the setState()
   */
  protected void preShutdown()
  {
  }
  
  /** Called after the setState()
   */
  protected void postShutdown()
  {
  }

  /**
   * This method is called when the body finally terminates.
   *
   */
  private final void cleanup()
  {
    cleanupFinally();
  }
  
  protected void cleanupFinally()
  {
  }
}
