package jgrid.monitoring;

/**
 * The keys of ServiceMonitor.getDynamicInfo and the types of their values.
 */
public interface MonitoringKeys {

	/**
	 * A CpuInfo.
	 */
	String CPU = "info.cpu";

	/**
	 * A MemoryInfo.
	 */
	String MEMORY = "info.memory";

	/**
	 * A SystemInfo.
	 */
	String SYSTEM = "info.system";
}
