/*
 * Stand-in for the hot key listener of the handheld's other Java VM (a device API): told of a
 * press of a hot key. Nothing on this machine presses one.
 */
package creme;

public interface HotKeyListener {
	void keyNotify(int hotKey);
}
