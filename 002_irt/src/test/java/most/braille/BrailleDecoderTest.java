/*
 * Feeds cells one at a time to the shared BrailleDecoder instance and checks the text each cell
 * yields. The decoder carries modes from cell to cell, so before each test a blank cell ends any
 * number mode an earlier test left on.
 */
package most.braille;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BrailleDecoderTest {
	private final BrailleDecoder decoder = BrailleDecoder.instance;

	@BeforeEach
	void blank() {
		decoder.process((short) 0);
	}

	/**
	 * The cell as a Unicode braille pattern, whose bits are the dots in the same order.
	 */
	private String read(char pattern) {
		// Unicode braille patterns start at U+2800 with dot 1 as the lowest bit, so ⠁ (U+2801)
		// becomes the cell 1.
		return decoder.process((short) (pattern - '\u2800'));
	}

	@Test
	void eachCellOfTheAlphabetGivesItsLetter() {
		String[] alphabet = { "a⠁", "á⠈", "b⠃", "c⠉", "cs⠩", "d⠙", "e⠑", "é⠡", "f⠋", "g⠛", "gy⠹", "h⠓",
			"i⠊", "í⠌", "j⠚", "k⠅", "l⠇", "ly⠸", "m⠍", "n⠝", "ny⠫", "o⠕", "ó⠪", "ö⠟", "ő⠻", "p⠏", "q⠯",
			"r⠗", "s⠎", "sz⠱", "t⠞", "ty⠳", "u⠥", "ú⠬", "ü⠷", "ű⠾", "v⠧", "w⠺", "x⠭", "y⠽", "z⠣", "zs⠜",
			".⠄", ",⠂", "?⠢", "!⠐", ":⠒", ";⠆", "-⠤" };
		for (String letter : alphabet) {
			int last = letter.length() - 1;
			// Each entry is the expected text followed by its single cell; for "cs⠩" the cell is ⠩
			// and the text is "cs".
			assertEquals(letter.substring(0, last), read(letter.charAt(last)), letter);
		}
		// The cell with all six dots has no meaning and yields null.
		assertNull(read('⠿'));
		assertEquals(" ", decoder.process((short) 0));
	}

	@Test
	void theNumberAndTheCapitalSignChangeTheNextCells() {
		assertEquals("", read('⠼'));
		assertEquals("1", read('⠁'));
		assertEquals("0", read('⠚'));
		// After the number sign, digit cells read as digits; the comma cell is not a digit, reads
		// as itself and ends the mode, so ⠁ gives "a" again.
		assertEquals(",", read('⠂'));
		assertEquals("a", read('⠁'));
		read('⠼');
		// ⠅ is not one of the digit cells, so it reads as a letter even right after the number
		// sign.
		assertEquals("k", read('⠅'));
		read('⠼');
		// A blank also ends number mode, so ⠃ reads as "b", not "2".
		decoder.process((short) 0);
		assertEquals("b", read('⠃'));
		// The capital sign yields empty text and capitalizes only the next cell: ⠩ gives "Cs", and
		// ⠁ after it is small again.
		assertEquals("", read('⠨'));
		assertEquals("Cs", read('⠩'));
		assertEquals("a", read('⠁'));
	}
}
