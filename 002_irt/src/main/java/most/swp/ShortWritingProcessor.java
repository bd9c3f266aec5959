package most.swp;

public interface ShortWritingProcessor {
	/**
	 * @return the word with its short forms written out
	 */
	String process(String word);
}
