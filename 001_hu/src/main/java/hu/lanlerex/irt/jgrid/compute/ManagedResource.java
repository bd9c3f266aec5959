package hu.lanlerex.irt.jgrid.compute;

/**
 * Interface to manage a given resource.
 */
public interface ManagedResource
{
    /**
     * Registers an ErrorListener
     */
    void registerErrorListener(ErrorListener listener);
    
}
