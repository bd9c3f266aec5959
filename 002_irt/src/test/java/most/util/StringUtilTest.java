/*
 * Checks how StringUtil.getPrevSentence and getNextSentence find the sentence around or after a
 * position, returning its text and start index as a Unit.
 */
package most.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class StringUtilTest {
	private static void unit(String element, int position, StringUtil.Unit u) {
		assertEquals(element, u.element);
		assertEquals(position, u.position);
	}

	@Test
	void sentencesEndAtAMarkBeforeABlankAndNoSmallLetter() {
		// The dots in "3.5", "pl. a" and "2. sor" end no sentence: the first has no blank after
		// it, the others a small letter. "Vége" starts at 53, after two blanks.
		String text = "Első mondat. Hol vagy?! Ez 3.5 liter, pl. a 2. sor.  Vége";
		unit("Első mondat.", 0, StringUtil.getPrevSentence(text, 2));
		unit("Hol vagy?!", 13, StringUtil.getNextSentence(text, 11));
		unit("Hol vagy?!", 13, StringUtil.getPrevSentence(text, 17));
		// Position 23 is the blank after "Hol vagy?!", which still counts as part of that
		// sentence.
		unit("Hol vagy?!", 13, StringUtil.getPrevSentence(text, 23));
		unit("Ez 3.5 liter, pl. a 2. sor.", 24, StringUtil.getNextSentence(text, 22));
		unit("Vége", 53, StringUtil.getNextSentence(text, 50));
		// Position 56 is the last letter of "Vége", so there is no next sentence.
		assertNull(StringUtil.getNextSentence(text, 56));
		// A position inside leading blanks has no previous sentence.
		assertNull(StringUtil.getPrevSentence("  Szia.", 1));
	}

	@Test
	void theNextSentenceStartsAfterThePosition() {
		String text = "Egy. Kettő! Három";
		unit("ttő!", 7, StringUtil.getNextSentence(text, 6));
		StringBuilder read = new StringBuilder();
		// Each step asks for the sentence after the last character of the one just read, so the
		// loop walks the text sentence by sentence until null.
		for (StringUtil.Unit u = StringUtil.getPrevSentence(text, 2); u != null;
				u = StringUtil.getNextSentence(text, u.position + u.element.length() - 1))
			read.append(u.element).append('|');
		assertEquals("Egy.|Kettő!|Három|", read.toString());
	}
}
