package jgrid.core.discovery;

/**
 * Finds the services of the grid for a service.
 */
public interface GridServiceDiscoveryManager {
}
