package most.swp;

import java.util.Locale;

public interface ShortWritingProcessorFactory {
	/**
	 * @param dataDir the folder of the rule files, ending with a separator
	 * @param convswp true for the full rule set, false for the simple one
	 */
	ShortWritingProcessor createProcessor(String dataDir, Boolean convswp, Locale locale);
}
