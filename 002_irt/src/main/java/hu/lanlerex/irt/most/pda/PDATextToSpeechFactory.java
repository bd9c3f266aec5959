/*
 * Returns the shared TTSEngine instance for every locale; the locale argument is not used.
 */
package hu.lanlerex.irt.most.pda;

import hu.lanlerex.irt.most.tts.TTSEngine;

import java.util.Locale;

import most.tts.TextToSpeech;
import most.tts.TextToSpeechFactory;

public class PDATextToSpeechFactory
    implements TextToSpeechFactory
{
    public TextToSpeech createTTS(Locale locale){
        return TTSEngine.instance;
    }
}
