package most.util;

/**
 * Splits text into sentences. A sentence ends at a '.', '!' or '?' that ends the text or is
 * followed by blanks and a character that is not a small letter (so "a 3. sor" and "pl. ez" are
 * not split); the blanks between sentences belong to neither.
 */
public class StringUtil {
	/**
	 * A piece of a text and where it starts in it.
	 */
	public static class Unit {
		public String element;
		public int position;

		Unit(String element, int position) {
			this.element = element;
			this.position = position;
		}
	}

	/**
	 * @return the sentence that position is in, or the last one before it if position is in the
	 *         blanks after it; null before the first sentence
	 */
	public static Unit getPrevSentence(String text, int position) {
		Unit prev = null;
		for (Unit u = sentenceAt(text, 0); u != null && u.position <= position; u = sentenceAt(text, u.position + u.element.length()))
			prev = u;
		return prev;
	}

	/**
	 * @return the text from the first non-blank after position to the end of its sentence; null if
	 *         only blanks follow
	 */
	public static Unit getNextSentence(String text, int position) {
		return sentenceAt(text, position + 1);
	}

	private static Unit sentenceAt(String text, int start) {
		int length = text.length();
		while (start < length && Character.isWhitespace(text.charAt(start))) start++;
		if (start >= length) return null;
		int end = start;
		while (end < length && !isEnd(text, end)) end++;
		return new Unit(text.substring(start, end < length ? end + 1 : length), start);
	}

	private static boolean isEnd(String text, int i) {
		if (".!?".indexOf(text.charAt(i)) < 0) return false;
		if (i + 1 == text.length()) return true;
		if (!Character.isWhitespace(text.charAt(i + 1))) return false;
		while (i + 1 < text.length() && Character.isWhitespace(text.charAt(i + 1))) i++;
		return i + 1 == text.length() || !Character.isLowerCase(text.charAt(i + 1));
	}
}
