package hu.lanlerex.irt.braille.system.ui.swp;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Hashtable;

/**
 * ShortWritingProcessor
 *
 * Reads a rule configuration file and applies its rules to words.
 * Uses the Wildcard, Rule and InputTransform classes.
 */
public class ShortWritingProcessor {

    private String version;
    /**
     * Indexed by [state-1][inputClass-1]. A nonzero cell lets a rule of that input class fire in
     * that state, and each cell is one digit from the file.
     */
    private int [][] decisionTable;
    /**
     * Indexed by character code 0-255. Codes the file does not list stay null.
     */
    private InputTransform [] inputTransform;
    /**
     * Maps an input character to its transformed character. optionLookup maps the transformed
     * character back to the code whose option flags wildcards test.
     */
    private Hashtable<String, String> convertLookup;
    private Hashtable<String, String> optionLookup;
    private int numOfWildcards;
    private Hashtable<String, Wildcard> wildcards;
    private int numOfStates;
    private int numOfInputClasses;
    private int numOfRules;
    private Rule[] rules;
    /**
     * Maps the first character of a focus to the index, as a string, of the earliest rule starting
     * with it. process scans forward from there, so rules sharing a first character must be
     * adjacent in the file.
     */
    private Hashtable<String, String> ruleLookup;

    private BufferedReader conReader = null;
    /**
     * Also bounds the mark in readFile, because the rule section is read twice and must fit in the
     * buffer.
     */
    private static int INPUTBUFF = 100000;

    public ShortWritingProcessor(String conFile) {
        inputTransform = new InputTransform[256];
        convertLookup = new Hashtable<String, String>(256);
        optionLookup = new Hashtable<String, String>(256);
        ruleLookup = new Hashtable<String, String>(256);

        readFile(conFile);
    }

    /**
     * Skips empty lines. The file must not end before every section is read: at end of input
     * readLine returns null and the length call throws NullPointerException.
     */
    private String readLine () throws IOException {
        String tempLine = "";
        while ((tempLine = conReader.readLine()).length() == 0); // skip empty lines
        return tempLine;
    } // End of readLine()

    /**
     * The sections come in a fixed order: version, 256 input transforms, wildcard count and
     * wildcards, state count, input class count, decision table rows, then rules ending at a line
     * starting with '#'. Lines starting with ':' are comments. An IOException silently ends the
     * current section.
     */
    private void readFile (String conFile) {

        int validLines = 0;

        try {
            conReader = new BufferedReader(new InputStreamReader(new FileInputStream(conFile), Charset.forName("windows-1250")), INPUTBUFF);
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        }

        // get version ID
        try {
        while (validLines == 0) {

            String currentLine = readLine();
            if (currentLine.charAt(0) != ':') {
                version = currentLine;
                validLines++;
            }

        }
        } catch (IOException ex) {}

        // get inputTransforms
        validLines = 0;
        try {
            // Exactly 256 non-comment lines are read, laid out as a three-digit decimal code, two
            // characters at columns 4-5 and eight option letters at 7-14, as in "065 aA LdPsRaWs".
            // A repeated code overwrites the earlier entry and still counts toward the 256.
            while (validLines < 256) {

                String currentLine = readLine();
                // skip comments
                if (currentLine.charAt(0) != ':') {
                    // read in new InputTransform
                    int valueASCII = Integer.parseInt
                            (currentLine.substring(0, 3));
                    inputTransform[valueASCII] =
                            new InputTransform(currentLine.substring(4, 6),
                            currentLine.substring(7, 15));
                    validLines++;
                }
            }

        } catch (IOException ex) {}

        // Try ASCII to decimal
        byte [] ascii = new byte[1];

        // The byte is converted to a String in windows-1250, the charset the file is read in, which
        // decides the character for codes above 127. If two codes share a transformation character,
        // optionLookup keeps the higher code.
        for (int value=0; value<256; value++) {
            ascii[0] = (byte) value;

            if (inputTransform[value] != null) {

               convertLookup.put(
                        new String(new String(ascii, Charset.forName("windows-1250")).charAt(0) + ""), 
                        inputTransform[value].getTransformation() + "");
               optionLookup.put(
                        inputTransform[value].getTransformation() + "", 
                        value + "");

            }

        }

        // get wildcards
        validLines = 0;
        try {
            while (validLines == 0) {

                String currentLine = readLine();

                // skip comments
                if (currentLine.charAt(0) != ':') {
                    numOfWildcards = Integer.parseInt(currentLine);
                    validLines++;
                }
            }

        } catch (IOException ex) {}

        wildcards = new Hashtable<String, Wildcard>(numOfWildcards);

        validLines = 0;
        try {
            while (validLines < numOfWildcards) {

                String currentLine = readLine();

                // skip comments
                if (currentLine.charAt(0) != ':') {
                    // read in new Wildcard
                    boolean more = false;
                    // Wildcard line layout: char 1 is the symbol, char 3 a one-digit minimum
                    // count, char 4 '+' to allow more (anything else means exactly the minimum),
                    // and from index 6 the decimal mask.
                    if (currentLine.charAt(4) == '.') {
                        more = false;
                    }
                    else if (currentLine.charAt(4) == '+') {

                        more = true;
                    }

                    wildcards.put(currentLine.charAt(1) + "",
                            new Wildcard(currentLine.charAt(1) + "",
                            Integer.parseInt(currentLine.charAt(3) + ""),
                            more, Integer.parseInt(
                            currentLine.substring(6, currentLine.length()) + "")));
                    validLines++;
                }
            }
        } catch (IOException ex) {}

        // get decisionTable info
        validLines = 0;
        try {
            while (validLines == 0) {

                String currentLine = readLine();

                // skip comments
                if (currentLine.charAt(0) != ':') {
                    // read in decision table dimensions
                    numOfStates = Integer.parseInt(currentLine);
                    validLines++;
                }
            }

        } catch (IOException ex) {}

        validLines = 0;
        try {
            while (validLines == 0) {

                String currentLine = readLine();

                // skip comments
                if (currentLine.charAt(0) != ':') {
                    // read in decision table dimensions
                    numOfInputClasses = Integer.parseInt(currentLine);
                    validLines++;
                }
            }

        } catch (IOException ex) {}

        decisionTable =
                new int[numOfStates][numOfInputClasses];

        // set all to 0
        for (int n=0; n<numOfStates; n++) {
            for (int m=0; m<numOfInputClasses; m++) {
                decisionTable[n][m] = 0;
            }
        }

        validLines = 0;
        try {
            while (validLines < numOfStates) {

                String currentLine = readLine();
                
                // skip comments
                if (currentLine.charAt(0) != ':') {
                    for (int i=0; i < numOfInputClasses; i++) {
                        // A row is one digit per input class with no separators, so a shorter row
                        // throws.
                        decisionTable[validLines][i] =
                                Integer.parseInt(currentLine.charAt(i) + "");
                    }
                    validLines++;
                }
            }

        } catch (IOException ex) {}
        
        // remember this position so the rules can be read a second time
        try {
            // Marks the start of the rules so they can be counted first and re-read after reset.
            // Reset fails if more than INPUTBUFF - 50 characters are read past the mark.
            conReader.mark(INPUTBUFF - 50);
        } catch (IllegalArgumentException ex) {
            System.out.println("Error while input-mark.");
        } catch (IOException ex) {
            System.out.println("Error while input-mark.");
        }

        String currentLine;

        numOfRules = 0;
        int charCheck = 0;

        try {

            // The first pass only counts non-comment lines up to the '#' line, so the rules array
            // can be sized. charCheck sums line lengths with one line break each.
            while ((currentLine = readLine()).charAt(0) != '#') {
                charCheck += currentLine.length() + 1;
                // skip comments
                if (currentLine.charAt(0) != ':') {
                    numOfRules++;
                }
            }
        } catch (IOException ex) {
        } finally {
            if (charCheck > INPUTBUFF - 50) {
                System.out.println("Too many rules! Enlarge input buffer!");
            }
        }

        rules = new Rule[numOfRules];

        try {
            conReader.reset();
        } catch (IOException ex) {
            System.out.println("Error while reset.");
        }

        validLines = 0;
        try {
            // Rule line layout: a one-digit input class, one separator character, the rule text up
            // to the first tab, one or more tabs, then a one-digit new state, as in
            // "1\t[ab]c=d\t2". Lines with unparsable digits are skipped and leave null slots at
            // the end of rules.
            while ((currentLine = readLine()).charAt(0) != '#') {
                // skip comments
                if (currentLine.charAt(0) != ':') {
                    // find tabs

                    int tempLineIndex = 0;
                    int tempRuleArg1;
                    String tempRuleArg2;
                    int tempRuleArg3;

                    try {

                    tempRuleArg1 = Integer.parseInt(currentLine.charAt(tempLineIndex) + "");

                    tempLineIndex = 2;  // skip tab

                    while (currentLine.charAt(tempLineIndex) != '\t') {
                        tempLineIndex++;
                    }

                    tempRuleArg2 = currentLine.substring(2, tempLineIndex);

                    while (currentLine.charAt(tempLineIndex) == '\t') {
                        tempLineIndex++;
                    }

                    tempRuleArg3 = Integer.parseInt(currentLine.charAt(tempLineIndex) + "");

                    } catch (NumberFormatException ex) {
                        // skip lines that cannot be parsed
                        continue;
                    }

                    rules[validLines] = new Rule( tempRuleArg1,
                            tempRuleArg2, tempRuleArg3);

                   validLines++;
                    
                } // end if
                
            }

        } catch (IOException ex) {}

        // Fast access for rules
        for (int i=0; i<numOfRules; i++) {
            // Only the first rule for each initial focus character is recorded, so file order
            // decides matching priority.
            if (rules[i] != null) {
                // Find initial character of FOCUS
                char initialChar = rules[i].getFocus().charAt(0);

                if (!ruleLookup.containsKey(initialChar + "")) {
                    // insert into table
                    ruleLookup.put( initialChar + "", i + "");
                }
            }

        }
    } // End of readFile()


    /**
     * Maps each character through convertLookup; one it has no entry for stays as it is.
     */
    private String normalizeWord (String word) {

        StringBuffer normalWord = new StringBuffer();
        int length = word.length();

        for (int index=0; index < length; index++) {

            // find char transformation from Converter
            char currentChar = word.charAt(index);
            normalWord.append(convertLookup.getOrDefault(currentChar + "", currentChar + ""));
        }
        return normalWord.toString();
    } // End of normalizeWord()


    /**
     * Works greedily from left to right. At each position the rules whose focus starts with the
     * current character are tried in file order. The first one wins if its focus matches, its
     * input class is allowed in the current state and its right context matches the rest of the
     * word. An unmatched character is copied unchanged and resets the state to 1.
     */
    public String process (String inputWord) {

        StringBuffer output = new StringBuffer();
        int currentPos = 0;
        // Decision table starts WITH 1
        int currentState = 1;
        String word;
        int wordLength;
        int ruleIndex = 0;
        int internalPos = 0;

        word = normalizeWord(inputWord);
        wordLength = word.length();

        // process word
        nextChar:
        while (currentPos < wordLength) {

            //OK look for rules
            char startChar = word.charAt(currentPos);

            if (ruleLookup.containsKey(startChar + "")) {
                //get the first occurance of this character
                ruleIndex = Integer.parseInt(ruleLookup.get(startChar + ""));
            }
            else {
                //nope, no rule for this
                output.append(startChar);
                currentPos++;
                currentState = 1;

                continue;   // Next character
            }

            // Stops at the first rule whose focus begins with another character, which relies on
            // rules being adjacent.
            while ( ruleIndex < rules.length && rules[ruleIndex] != null
                    && rules[ruleIndex].getFocus().charAt(0) == startChar ) {

                int focusLength = rules[ruleIndex].getFocus().length();

                // skip if not enough characters
                if (focusLength > (wordLength - currentPos)) {
                    ruleIndex++;
                    continue;
                }

                // check FOCUS
                if (word.substring(currentPos, currentPos + focusLength).
                        compareTo(rules[ruleIndex].getFocus()) == 0) {

                    // Decision Table looking up
                    if (getDecisionTable( currentState,
                            rules[ruleIndex].getInputClass()) == 0) {
                        ruleIndex++;
                        continue;
                    }

                    // wildcard matching
                    if (!wildMatch( word.substring(currentPos + focusLength),
                            rules[ruleIndex].getRightContext())) {
                        ruleIndex++;
                        continue;
                    }
                    // rule matched, apply it!
                    output.append(rules[ruleIndex].getOutputText());
                    // The new state must lie in 1..numOfStates for the next table lookup.
                    currentState = rules[ruleIndex].getNewState();
                    currentPos += focusLength;
                    continue nextChar;      // rule has applied successfully
                } // End if

                ruleIndex++;    // continue rule search (recycle)

            } // End while(2) RULE matching

            // no rule applied, copy the character unchanged
            output.append(startChar);
            currentPos++;
            currentState = 1;
        } // End while(1)

        return output.toString();

    } // End of process()

    /**
     * States and input classes are 1-based. A 0 or out-of-range value throws
     * ArrayIndexOutOfBoundsException.
     */
    private int getDecisionTable (int state, int inputClass) {
        return decisionTable[state - 1][inputClass - 1];
    } // End of getDecisionTable()

    /**
     * Each character of wildWord names a wildcard. For the first one, every length from minCount
     * up to the matched run is tried recursively against the rest of the pattern. An empty pattern
     * matches any remaining text.
     */
    private boolean wildMatch (String niceWord, String wildWord) {

        int niceLength = niceWord.length();
        int wildLength = wildWord.length();
        int wildPos = 0;
        int nicePos = 0;
        int matchCount = 0;

        if (wildLength == 0) {
            return true;    // no wildcard needing matching here
        }

        Wildcard currentWild = wildcards.get(wildWord.charAt(wildPos) + "");

        if ((matchCount = isMatching(niceWord.substring(nicePos), currentWild)) == -1) {
            return false;
        }
        else {
            wildPos++;
            // for each matchCount
            for (int i=currentWild.getMinCount(); i<=matchCount; i++) {
                // try it!
                String s = niceWord.substring(i);

                if (wildMatch(s, wildWord.substring(wildPos))) {
                    return true;
                }
            }
            return false;
        }
    } // End of wildMatch()

    // returns the number of leading characters matching the wildcard, or -1
    private int isMatching (String word, Wildcard wild) {
        // Counts the leading run of characters whose input transform has the wildcard's option bit
        // set. For example, with minCount 1 and a run of 3, a '+' wildcard returns 3, an exact one
        // returns 1, and a run of 0 returns -1. A character with no input transform ends the run.
        int index = 0;
        boolean matched = false;

        while (word.length() > index && optionLookup.containsKey(word.charAt(index) + "") &&
                (inputTransform[Integer.parseInt(optionLookup.get(
                                            word.charAt(index) + ""))].
                                            getOption(wild.getBit()) == true)) {
            index++;
        } // end while

        if (index >= wild.getMinCount()) {
            matched = true;
        }
        if (wild.getMore() == false
                && matched == true
                && index > wild.getMinCount()) {
            return wild.getMinCount();
        }
        
        return matched ? index : -1;
    } // End of isMatching()

} // End of Class ShortWritingProcessor
