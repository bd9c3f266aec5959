package most.braille;

/**
 * Turns braille cells into text.
 */
public interface BrailleProcessor {
	/**
	 * @param dots dot n of the cell is bit n-1; 0 is the blank cell (space)
	 * @return the text of the cell, "" for a sign that only changes how the next cells read
	 */
	String process(short dots);
}
