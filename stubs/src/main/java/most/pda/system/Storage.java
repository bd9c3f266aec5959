/*
 * Stand-in for the handheld's storage (a device): its free space is that of the file system the
 * working folder is on.
 */
package most.pda.system;

import java.io.File;

public class Storage {
	/**
	 * The bytes free for the program.
	 */
	public long getFree() {
		return new File(".").getUsableSpace();
	}
}
