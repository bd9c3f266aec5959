/*
 * Holds one entry of the input-transform table: a two-character string whose first character is
 * the transformed form and second the upper-case form, plus eight on/off options parsed from an
 * eight-letter code. ShortWritingProcessor builds one per table line, indexed by character code.
 * It maps characters through getTransformation, and its isMatching tests a wildcard's bit with
 * getOption.
 */
package hu.lanlerex.irt.braille.system.ui.swp;

import java.text.ParseException;
import java.util.BitSet;

/**
 * -------------------------------------------------------------------------
 * Input Transformation class
 *
 * Modify variables and use object to get values.
 */
class InputTransform {

    private String chars;
    /**
     * Bit i is set when letter i of the options code is upper-case. Bits the parser never reaches
     * stay clear.
     */
    private BitSet options = new BitSet(8);
    private String optionsString;

    public InputTransform () {
    }

    /**
     * A ParseException is printed and swallowed. The options parsed before the bad letter keep
     * their bits, and the rest stay clear.
     */
    public InputTransform (String characters, String optionsText) {
        setCharacters(characters);
        try {
            processOptions(optionsText);
        } catch (ParseException ex) {
            System.out.println("Error while parsing options:");
        }
    }

    public void setCharacters (String characters) {
        chars = new String(characters);
    }

    /**
     * Expects the letters L, D, P, S, R, A, W, S in that order, each upper-case for on. For
     * example, "LdpsraWs" sets bits 0 and 6. A string shorter than eight characters throws
     * StringIndexOutOfBoundsException, which the constructor does not catch. Characters after the
     * eighth are ignored.
     */
    public void processOptions (String optionsText) throws ParseException {

        optionsString = optionsText;

        // each of the eight positions is an upper-case (set) or lower-case (clear) flag
        if (optionsString.charAt(0) == 'L') {
            options.set(0);
        } else if (optionsString.charAt(0) == 'l') {
            options.clear(0);
        } else {
            // The error offset is the 1-based position of the offending letter.
            throw new ParseException("<invalid character, should be 'l' or 'L'>", 1);
        }

        if (optionsString.charAt(1) == 'D') {
            options.set(1);
        } else if (optionsString.charAt(1) == 'd') {
            options.clear(1);
        } else {
            throw new ParseException("<invalid character, should be 'd' or 'D'>", 2);
        }

        if (optionsString.charAt(2) == 'P') {
            options.set(2);
        } else if (optionsString.charAt(2) == 'p') {
            options.clear(2);
        } else {
            throw new ParseException("<invalid character, should be 'p' or 'P'>", 3);
        }

        if (optionsString.charAt(3) == 'S') {
            options.set(3);
        } else if (optionsString.charAt(3) == 's') {
            options.clear(3);
        } else {
            throw new ParseException("<invalid character, should be 's' or 'S'>", 4);
        }

        if (optionsString.charAt(4) == 'R') {
            options.set(4);
        } else if (optionsString.charAt(4) == 'r') {
            options.clear(4);
        } else {
            throw new ParseException("<invalid character, should be 'r' or 'R'>", 5);
        }

        if (optionsString.charAt(5) == 'A') {
            options.set(5);
        } else if (optionsString.charAt(5) == 'a') {
            options.clear(5);
        } else {
            throw new ParseException("<invalid character, should be 'a' or 'A'>", 6);
        }

        if (optionsString.charAt(6) == 'W') {
            options.set(6);
        } else if (optionsString.charAt(6) == 'w') {
            options.clear(6);
        } else {
            throw new ParseException("<invalid character, should be 'w' or 'W'>", 7);
        }

        if (optionsString.charAt(7) == 'S') {
            options.set(7);
        } else if (optionsString.charAt(7) == 's') {
            options.clear(7);
        } else {
            throw new ParseException("<invalid character, should be 's' or 'S'>", 8);
        }

    }   // End of processOptions()

    /**
     * Any index above 7 reads as false. A negative index, which Wildcard.getBit returns for an
     * empty mask, makes BitSet throw IndexOutOfBoundsException.
     */
    public boolean getOption(int index) {
        return options.get(index);
    }

    public char getTransformation() {
        return chars.charAt(0);
    }

    public char getUpperCase() {
        // Needs at least two characters; the table line supplies exactly two.
        return chars.charAt(1);
    }

} // End of Class InputTransform
