/*
 * Stand-in for the handheld's hard key listener (a device API): told of a press of the hard key it
 * was added for.
 */
package com.ibm.ive.ui.hardkeys;

public interface HardKeyListener {
	void keyPressed(int hardKey);
}
