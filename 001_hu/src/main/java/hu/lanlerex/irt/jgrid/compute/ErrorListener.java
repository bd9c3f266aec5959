package hu.lanlerex.irt.jgrid.compute;

/**
 * Interface to notify listeners about the error of a managed resource
 */
public interface ErrorListener
{
    /**
     * Method called on resource error
     * @param resource
     * @param error 
     */
    void onError(ManagedResource resource,Throwable error);
    
}
