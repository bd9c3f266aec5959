/*
 * Ignores the locale and returns the one shared PCTextToSpeech, so all created TTS objects use the
 * same engine.
 */
package hu.lanlerex.irt.most.pc;

import java.util.Locale;

import most.tts.TextToSpeech;
import most.tts.TextToSpeechFactory;

public class PCTextToSpeechFactory implements TextToSpeechFactory
{
  public PCTextToSpeechFactory()
  {
  }

  public TextToSpeech createTTS(Locale locale)
  {
    return PCTextToSpeech.instance();
  }
}
