/*
 * Creates a new LoquendoTTS for every request; the given locale is not used.
 */
package hu.lanlerex.irt.most.tts;

import java.util.Locale;

import most.tts.TextToSpeech;
import most.tts.TextToSpeechFactory;

public class LoquendoTTSFactory implements TextToSpeechFactory {
	public TextToSpeech createTTS(Locale l) {
		return new LoquendoTTS();
	}	
}
