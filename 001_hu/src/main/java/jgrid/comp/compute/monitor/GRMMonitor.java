/*
 * Declares the calls a task makes to record its trace.
 */
package jgrid.comp.compute.monitor;

import java.io.IOException;

/**
 * The trace a task writes of its run (GRM events in Tape/PVM form).
 */
public interface GRMMonitor {

	/**
	 * The only method declaring exceptions: a SecurityException or I/O failure while starting the
	 * trace reaches the caller, while the other methods declare none.
	 */
	void grmStart(String appName, String procName, int id) throws SecurityException, IOException;


	void grmExit();


	void grmBeginBlock(int eType, int data);


	void grmEndBlock(int eType, int data);


	void grmDefine(int eType, String descriptionString);


	void grmEvent(int eType, String eventString);


	void grmMcast(int[] targetIDs, int commID, int bytes);


	void grmSend(int targetID, int commID, int bytes);


	void grmReceive(int sourceID, int commID, int bytes);


	void grmMigrate_Close();


	void grmMigrate_Restart(String host, int port);
}
