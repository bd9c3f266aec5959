/*
 * Supplies the braille processor for any locale: createProcessor ignores the locale it is given
 * and returns whatever BrailleDecoder.instance holds.
 */
package hu.lanlerex.irt;

import java.util.Locale;

import most.braille.BrailleDecoder;
import most.braille.BrailleProcessor;
import most.braille.BrailleProcessorFactory;

public class MOSTBrailleProcessorFactory implements BrailleProcessorFactory {

	public BrailleProcessor createProcessor(Locale locale) {
		return BrailleDecoder.instance;
	}

}
