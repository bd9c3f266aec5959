package jgrid.comp.compute;

/**
 * The services a compute service offers to the task it runs, by key.
 */
public interface HostContext {

	String[] getAvailableContexts();


	Object getContextObject(String contextKey);
}
