/*
 * Supplies the speech engine from STTSEngine.getInstance() and ignores the requested locale, so
 * every locale gets whatever getInstance returns.
 */
package hu.lanlerex.irt.most.pda;

import hu.lanlerex.irt.most.tts.STTSEngine;

import java.util.Locale;

import most.tts.TextToSpeech;
import most.tts.TextToSpeechFactory;

public class NewTextToSpeechFactory
    implements TextToSpeechFactory
{
    public TextToSpeech createTTS(Locale locale){
        return STTSEngine.getInstance();
    }
}
