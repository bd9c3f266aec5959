/*
 * Checks the short-writing processors that the factory builds from the rule files in swp/, passing
 * words and the text each must become. Boolean.TRUE selects the full rule set and Boolean.FALSE
 * the simple one, and a second processor class built from swp/magyar.con is checked the same way.
 */
package hu.lanlerex.irt.swp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Locale;

import org.junit.jupiter.api.Test;

/**
 * The rule files shipped in swp/ (the tests run in target/classes).
 */
class ShortWritingProcessorTest {
	private final ShortWritingProcessorFactory factory = new ShortWritingProcessorFactory();

	/**
	 * Arguments come in pairs, a word and then its expected result, and the word is used as the
	 * failure message.
	 */
	private void check(ShortWritingProcessor p, String... wordsAndResults) {
		for (int i = 0; i < wordsAndResults.length; i += 2)
			assertEquals(wordsAndResults[i + 1], p.process(wordsAndResults[i]), wordsAndResults[i]);
	}

	@Test
	void aWordWrittenShortIsWrittenOut() {
		check(factory.createProcessor("swp/", Boolean.TRUE, Locale.getDefault()),
			"h", "hogy", "m", "meg", "mt", "mint", "cs", "csak", "ks", "köszönöm", "H", "hogy", "h,", "hogy,");
	}

	@Test
	void aShortFormFollowedByALetterStaysAsItIs() {
		// A short form stays short only when a letter follows it, so "h1" still becomes "hogy1".
		check(factory.createProcessor("swp/", Boolean.TRUE, Locale.getDefault()),
			"hat", "hat", "most", "most", "mtk", "mtk", "csak", "csak", "ah", "ah", "kh", "kh", "h1", "hogy1");
	}

	@Test
	void hungarianLettersComeThrough() {
		check(factory.createProcessor("swp/", Boolean.TRUE, Locale.getDefault()),
			"tűz", "tűz", "ősz", "ősz", "Űr", "űr", "szőlő", "szőlő", "sz", "szerint");
	}

	@Test
	void aLetterTheRulesDoNotListStaysAsItIs() {
		// The unlisted letter õ is kept as it is and does not keep h short, so "hõ" becomes
		// "hogyõ".
		check(factory.createProcessor("swp/", Boolean.TRUE, Locale.getDefault()),
			"tõ", "tõ", "hõ", "hogyõ");
	}

	@Test
	void theOtherCopyReadsTheRulesInTheirCharsetAndKeepsUnlistedLetters() {
		hu.lanlerex.irt.braille.system.ui.swp.ShortWritingProcessor p =
			new hu.lanlerex.irt.braille.system.ui.swp.ShortWritingProcessor("swp/magyar.con");
		assertEquals("űr", p.process("Űr"));
		assertEquals("hogyõ", p.process("hõ"));
	}

	@Test
	void theSimpleRulesHaveOnlyTheSingleLetters() {
		check(factory.createProcessor("swp/", Boolean.FALSE, Locale.getDefault()),
			"h", "hogy", "n", "nem", "ks", "ks", "mt", "mt", "l", "l");
	}
}
