package hu.lanlerex.irt.swp;

import java.util.Locale;

/**
 * Factory for the shorthand writing processor.
 */
public class ShortWritingProcessorFactory implements most.swp.ShortWritingProcessorFactory
{	
	/**
	 * Create a processor with the given writing mode(SWP, Speedwriting) and data directory.
	 * @param dataDir the directory 
	 * @param convswp the character conversion mode (Convers.Shorthand,Speedwriting)
	 */
	public ShortWritingProcessor createProcessor(String dataDir, Boolean convswp, Locale locale)
	{
		// dataDir is concatenated directly, so it must end with a path separator. A null convswp
		// throws NullPointerException when booleanValue() is called.
		if (convswp.booleanValue() == true)
		{
			return new ShortWritingProcessor(dataDir+"magyar.con");
		}
		else
		{
			return new ShortWritingProcessor(dataDir+"magyarsimp.con");
		}
	}
}
