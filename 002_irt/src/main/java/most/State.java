package most;

/**
 * What the braille keyboard's input is for, read by the keyboard and the frame container: 1 and 5
 * text entry (a text field is being edited), 4 read mode, 6 phone number entry, 7 the
 * calculator's number pad. 0 is the menu.
 */
public class State {
	public static volatile int state = 0;
}
