/*
 * Creates a new PDABrailleKeyboard on every call, so each keyboard has its own dots, layout and
 * listeners.
 */
package hu.lanlerex.irt.most.pda;

import most.braille.BrailleKeyboard;
import most.braille.BrailleKeyboardFactory;

public class PDABrailleKeyboardFactory
    implements BrailleKeyboardFactory
{
    public BrailleKeyboard createKeyboard(){
        return new PDABrailleKeyboard();
    }
}
