package most.braille;

import java.util.EventObject;

/**
 * An event of the braille keyboard. Codes 1..12 are the buttons themselves, sent first and
 * synchronously so that a listener can consume the press; 0 is an accepted cell (its dots), -2
 * backspace, -3 space and -4 new line.
 */
public class BrailleEvent extends EventObject {
	private final int buttonCode;
	private final short dots;
	private boolean consumed;

	public BrailleEvent(Object source, int buttonCode) {
		this(source, buttonCode, (short) 0);
	}

	public BrailleEvent(Object source, int buttonCode, short dots) {
		super(source);
		this.buttonCode = buttonCode;
		this.dots = dots;
	}

	public int getButtonCode() {
		return buttonCode;
	}

	/**
	 * Dot n of the cell is bit n-1.
	 */
	public short getDots() {
		return dots;
	}

	/**
	 * The keyboard then skips its own handling of the press.
	 */
	public void consume() {
		consumed = true;
	}

	public boolean isConsumed() {
		return consumed;
	}
}
