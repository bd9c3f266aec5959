package most.braille;

import java.awt.Polygon;
import java.awt.event.MouseListener;

/**
 * A touch braille keyboard: the screen passes it the mouse presses on its buttons.
 */
public interface BrailleKeyboard extends MouseListener {
	Polygon[] getButtons();

	void addBrailleKeyListener(BrailleKeyListener listener);

	void removeBrailleKeyListener(BrailleKeyListener listener);

	/**
	 * Bit 1 set: not flipped; bit 2: mirrored dots; bit 4: the halves split.
	 */
	int getLayout();

	void setLayout(int layout);
}
