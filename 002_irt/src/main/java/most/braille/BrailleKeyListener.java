package most.braille;

import java.util.EventListener;

public interface BrailleKeyListener extends EventListener {
	/**
	 * Codes below 1: a cell, backspace, space or new line.
	 */
	void buttonPressed(BrailleEvent evt);

	/**
	 * Codes 1..12: a button was pressed; sent before the keyboard handles it.
	 */
	void brailleKeyPressed(BrailleEvent evt);
}
