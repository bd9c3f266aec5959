package most.braille;

/**
 * Reads Hungarian six-dot braille: each cell is looked up in the alphabet below; the number sign
 * turns the cells a..j into the digits 1..0 until another cell or a blank, and the capital sign
 * makes the next letter a capital. The digraphs cs, gy, ly, ny, sz, ty, zs are one cell each.
 */
public class BrailleDecoder implements BrailleProcessor {
	public static BrailleDecoder instance = new BrailleDecoder();

	/**
	 * Each entry is the text of a cell followed by its dots.
	 */
	private static final String ALPHABET = "a1 b12 c14 d145 e15 f124 g1245 h125 i24 j245 k13 l123 m134"
		+ " n1345 o135 p1234 q12346 r1235 s234 t2345 u136 v1236 w2456 x1346 y13456 z126"
		+ " á4 é16 í34 ó246 ö12345 ő12456 ú346 ü12356 ű23456"
		+ " cs146 gy1456 ly456 ny1246 sz156 ty1256 zs345"
		+ " .3 ,2 ?26 !5 :25 ;23 -36";
	private static final short NUMBER_SIGN = 60, CAPITAL_SIGN = 40;
	private static final String DIGIT_LETTERS = "abcdefghij", DIGITS = "1234567890";

	private final String[] cells = new String[64];
	private boolean number, capital;

	private BrailleDecoder() {
		String[] entries = ALPHABET.split(" ");
		for (int i = 0; i < entries.length; i++) {
			int k = 0, code = 0;
			while (!Character.isDigit(entries[i].charAt(k))) k++;
			for (int j = k; j < entries[i].length(); j++) code |= 1 << (entries[i].charAt(j) - '1');
			cells[code] = entries[i].substring(0, k);
		}
	}

	/**
	 * @return the text of the cell, "" for the number and the capital sign, null for a cell that
	 *         is not in the alphabet
	 */
	public synchronized String process(short dots) {
		if (dots == 0) {
			number = capital = false;
			return " ";
		}
		if (dots == NUMBER_SIGN) {
			number = true;
			return "";
		}
		if (dots == CAPITAL_SIGN) {
			capital = true;
			return "";
		}
		String text = dots > 0 && dots < 64 ? cells[dots] : null;
		if (number && text != null && text.length() == 1 && DIGIT_LETTERS.indexOf(text) >= 0)
			return DIGITS.substring(DIGIT_LETTERS.indexOf(text), DIGIT_LETTERS.indexOf(text) + 1);
		number = false;
		if (capital && text != null) text = text.substring(0, 1).toUpperCase() + text.substring(1);
		capital = false;
		return text;
	}
}
