/*
 * Holds a single pressed flag that starts cleared, is turned on by set, off by clear, and read by
 * isSet.
 */
package hu.lanlerex.irt;

public class BrailleButton {
	
	private boolean buttonPressed = false;
	
	public void set() {
		buttonPressed = true;
	}

	public void clear() {
		buttonPressed = false;
	}
	
	public boolean isSet() {
		return buttonPressed;
	}

}
