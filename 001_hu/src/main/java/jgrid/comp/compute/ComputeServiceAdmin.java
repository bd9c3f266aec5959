package jgrid.comp.compute;

/**
 * The administration of a compute service.
 */
public interface ComputeServiceAdmin {

	void setEnabled(boolean enable) throws Exception;


	boolean isEnabled() throws Exception;


	TaskInformation[] getTaskInformation() throws Exception;
}
