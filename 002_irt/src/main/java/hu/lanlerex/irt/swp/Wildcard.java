package hu.lanlerex.irt.swp;

import java.util.BitSet;

/**
 * This class represents wildcards.
 *
 */
class Wildcard
{
	private String character;
	private int minCount;
	private boolean more;
	private BitSet mask = null;

	/**
	 * Create a new wildcard with the parameters specified.
	 * @param character the character to represent.
	 * @param minCount the minimum allowed number.
	 * @param more if there can be any number of occurences.
	 * @param maskValue the matching mask.
	 */
	public Wildcard(String character, int minCount, boolean more, int maskValue)
	{
		this.character = new String(character);
		this.minCount = minCount;
		this.more = more;
		
		mask = new BitSet(8);
		setMask(maskValue);
	}

	/**
	 * Provides the character this wildcard represents.
	 * @return the represented character
	 */
	public char getChar()
	{
		return character.charAt(0);
	}
	/**
	 * Get the number of minimal occurences for character.
	 * @return the minimal occurence number.
	 */
	public int getMinCount()
	{
		return minCount;
	}
	
	/**
	 * Get if more occurences allowed for the character of this wildcard.
	 * @return true if more occurences allowed, false otherwise.
	 */
	public boolean getMore()
	{
		return more;
	}
	
	/**
	 * Provides the mask of this wildcard.
	 * @return the mask of the wildcard.
	 */
	public BitSet getMask()
	{
		return mask;
	}

	/**
	 * Get the first bit set in the mask.
	 * @return the first bit set, else -1.
	 */
	public int getBit()
	{
		// isMatching tests only this lowest set bit, so higher mask bits never affect matching.
		int bit = -1;

		for (int i = 0; i < 8; i++)
		{
			if (mask.get(i))
			{
				bit = i;
				break;
			}
		}
		
		return bit;
	}

	/**
	 * Setting mask bits according to the given mask.
	 * @param maskToSet the mask to be applied.
	 */
	private void setMask(int maskToSet)
	{
		// Greedy binary split over bits 7 down to 0. For example 5 sets bits 2 and 0. Only values
		// 0-255 map exactly onto the mask.
		int remain = 0;
		int currentValue = maskToSet;
		
		for (int i = 7; i >= 0; i--)
		{
			if ((remain = currentValue - (int)Math.pow(2.0,i)) >= 0)
			{
				mask.set(i);
				currentValue = remain;
				
				if (currentValue == 0) break;
			}
		}
	}
}
