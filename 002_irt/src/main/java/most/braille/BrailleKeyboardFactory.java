/*
 * Creates the braille keyboard that receives the screen's mouse presses on its buttons.
 */
package most.braille;

public interface BrailleKeyboardFactory {
	BrailleKeyboard createKeyboard();
}
