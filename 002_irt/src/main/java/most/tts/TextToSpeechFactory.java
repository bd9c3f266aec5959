/*
 * Creates a speech engine that speaks in the given locale.
 */
package most.tts;

import java.util.Locale;

public interface TextToSpeechFactory {
	TextToSpeech createTTS(Locale locale);
}
