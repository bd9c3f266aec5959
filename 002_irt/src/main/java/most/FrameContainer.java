package most;

import java.awt.Frame;

import most.braille.BrailleKeyboard;
import most.ui.BFrame;

/**
 * The window of a profile. It passes the keys and the braille keyboard's events to the active
 * frame.
 */
public interface FrameContainer {
	Frame getFrame();

	void addBrailleKeyboard(BrailleKeyboard keyboard);

	void setActiveFrame(BFrame frame);

	BFrame getActiveFrame();

	void setMainApplication(BFrame mainApplication);
}
