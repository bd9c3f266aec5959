/*
 * Creates the processor that turns braille cells into text for a locale.
 */
package most.braille;

import java.util.Locale;

public interface BrailleProcessorFactory {
	BrailleProcessor createProcessor(Locale locale);
}
