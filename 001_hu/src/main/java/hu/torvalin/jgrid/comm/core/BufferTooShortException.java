package hu.torvalin.jgrid.comm.core;

/**
 * Thrown by methods if the supplied buffer is too small.
 */
public class BufferTooShortException extends Exception
{
  /**
   * Constructs a BufferTooShortException with no detail message. 
   */
  public BufferTooShortException()
  {
    // The message and the cause both stay null.
    super();
  }

  /**
   * Constructs a BufferTooShortException with the specified detail message. 
   *  
   * @param message The detail message. 
   */
  public BufferTooShortException(String message)
  {
    super(message);
  }

  /**
   * Constructs a BufferTooShortException with the specified cause. 
   * 
   * @param cause The cause (which is saved for later retrieval by the
   *              Throwable.getCause() method). 
   */
  public BufferTooShortException(Throwable cause)
  {
    // Throwable uses cause.toString() as the message when the cause is not null.
    super(cause);
  }

  /**
   * Constructs a BufferTooShortException with the specified detail message and
   * cause. 
   *  
   * @param message The detail message (which is saved for later retrieval by
   *                the Throwable.getMessage() method). 
   * @param cause   The cause (which is saved for later retrieval by the
   *                Throwable.getCause() method). 
   */
  public BufferTooShortException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
