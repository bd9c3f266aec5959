package jgrid.monitoring;

import java.io.Serializable;

/**
 * The memory use of a service's virtual machine.
 */
public class MemoryInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Used memory, in bytes.
	 */
	public long usedMemory;


	public MemoryInfo(long usedMemory) {

		this.usedMemory = usedMemory;
	}
}
