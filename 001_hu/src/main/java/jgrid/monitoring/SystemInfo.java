package jgrid.monitoring;

import java.io.Serializable;

/**
 * The load of the machine a service runs on.
 */
public class SystemInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The use of the machine's processors, in percent.
	 */
	public double systemLoad;


	public SystemInfo(double systemLoad) {

		this.systemLoad = systemLoad;
	}
}
