package hu.lanlerex.irt.swp;

import java.text.ParseException;
import java.util.BitSet;

/**
 * This class maps the possible character inputs for special meanings.
 *
 */
class InputTransform
{
	/**
	 * Holds at least two chars: the base char at index 0 and the char at index 1.
	 */
	private String chars;
	private BitSet options;
	
	private String optionsString;
	
	/** Creates a new database with unknown char */
	public InputTransform()
	{
		options = new BitSet(8);
	}
	/**
	 * Create a new database with the given chararacters and options.
	 * @param characters string with representation of the replacment chars.
	 * @param optionsText string with representation of the options
	 */
	public InputTransform(String characters, String optionsText)
	{
		// One bit for each of the eight option letters parsed by processOptions.
		options = new BitSet(8);
		
		setCharacters(characters);

		try {
			// A bad option letter does not stop construction. Bits set before the bad position
			// stay set, and later bits keep their defaults.
			processOptions(optionsText);
		} catch (ParseException ex) {
			System.out.println("Error while parsing options:");
		}
	}
	
	/**
	 * Set the characters this database represents.
	 * @param characters string of the replacement chars.
	 */
	public void setCharacters(String characters)
	{
		chars = new String(characters);
	}
	
	/**
	 * Set/reset the option flags of this database.
	 * @param optionsText string with representation of the options.
	 * @throws ParseException if an error occurs while processing the option text.
	 */
	public void processOptions(String optionsText) throws ParseException
	{
		// Needs at least 8 chars. Position i must be the uppercase letter, which sets bit i, or
		// the lowercase one, which clears it, in the order L D P S R A W S. For example "LdPsraws"
		// sets bits 0 and 2. The ParseException offset is the 1-based position.
		optionsString = optionsText;
		
		// set/clear first option flag
		if (optionsString.charAt(0) == 'L') options.set(0);
		else if (optionsString.charAt(0) == 'l') options.clear(0);
		else throw new ParseException("<invalid character, should be 'l' or 'L'>",1);
		
		// set/clear second option flag
		if (optionsString.charAt(1) == 'D') options.set(1);
		else if (optionsString.charAt(1) == 'd') options.clear(1);
		else throw new ParseException("<invalid character, should be 'd' or 'D'>",2);
		
		// set/clear third option flag
		if (optionsString.charAt(2) == 'P') options.set(2);
		else if (optionsString.charAt(2) == 'p') options.clear(2);
		else throw new ParseException("<invalid character, should be 'p' or 'P'>",3);
		
		// set/clear forth option flag
		if (optionsString.charAt(3) == 'S') options.set(3);
		else if (optionsString.charAt(3) == 's') options.clear(3);
		else throw new ParseException("<invalid character, should be 's' or 'S'>",4);
		
		// set/clear fives option flag
		if (optionsString.charAt(4) == 'R') options.set(4);
		else if (optionsString.charAt(4) == 'r') options.clear(4);
		else throw new ParseException("<invalid character, should be 'r' or 'R'>",5);
		
		// set/clear sixth option flag
		if (optionsString.charAt(5) == 'A') options.set(5);
		else if (optionsString.charAt(5) == 'a') options.clear(5);
		else throw new ParseException("<invalid character, should be 'a' or 'A'>",6);
		
		// set/clear seventh option flag
		if (optionsString.charAt(6) == 'W') options.set(6);
		else if (optionsString.charAt(6) == 'w') options.clear(6);
		else throw new ParseException("<invalid character, should be 'w' or 'W'>",7);
		
		// set/clear eighth option flag
		if (optionsString.charAt(7) == 'S') options.set(7);
		else if (optionsString.charAt(7) == 's') options.clear(7);
		else throw new ParseException("<invalid character, should be 's' or 'S'>",8);
	}
	
	/**
	 * Provides the ith option flag.
	 * @param i the i in a 0-based indexing scheme.
	 * @return the ith option flag.
	 */
	public boolean getOption(int i)
	{
		
		return options.get(i);
	}
	
	/**
	 * Gets the first character of the characters.
	 * @return the first character.
	 */
	public char getTransformation()
	{
		// ShortWritingProcessor maps every input byte to this base char when it normalizes a word.
		return chars.charAt(0);
	}
	/**
	 * Gets the second character of this database.
	 * @return the second character.
	 */
	public char getUpperCase()
	{
		// Requires chars to hold at least two characters.
		return chars.charAt(1);
	}
}
