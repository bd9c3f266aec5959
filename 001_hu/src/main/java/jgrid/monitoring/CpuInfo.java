package jgrid.monitoring;

import java.io.Serializable;

/**
 * The processor use of a service.
 */
public class CpuInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The service's average processor use, in percent.
	 */
	public float avarageUsage;


	public CpuInfo(float avarageUsage) {

		this.avarageUsage = avarageUsage;
	}
}
