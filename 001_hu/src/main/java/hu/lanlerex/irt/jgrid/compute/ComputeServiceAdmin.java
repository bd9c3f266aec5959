package hu.lanlerex.irt.jgrid.compute;

/**
 * Provides management methods for a {@link ComputeService} implementation
 */
public interface ComputeServiceAdmin
{
    /**
     * Enables the service backend
     */
    public void setEnabled(boolean enabled) throws Exception;

    /**
     * Reveals the status of the backend
     */
    public boolean getEnabled() throws Exception;
}
