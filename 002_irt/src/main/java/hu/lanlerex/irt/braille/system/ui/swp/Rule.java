/*
 * Parses one short-writing rule of the form [focus]rightContext=output and keeps its parts with an
 * input class and the state it leads to. ShortWritingProcessor tries a rule where the word matches
 * its focus. It then checks the decision table for the current state and the rule's input class,
 * and tests the rest of the word against the right context as a wildcard pattern. On success it
 * appends the output and moves to the new state. Syntax errors are printed, and the parts not yet
 * reached stay null.
 */
package hu.lanlerex.irt.braille.system.ui.swp;

class Rule {

    /**
     * -1 means the class or state has not been set.
     */
    private int inputClass = -1;
    private int newState = -1;
    private String rule;
    private String focus;
    private String rightContext;
    private String outputText;

    public Rule () {
    }

    public Rule (int inputClass, String rule, int newState) {
        this.inputClass = inputClass;
        this.rule = new String(rule);
        this.newState = newState;

        parseRule();
    }

    public void setInputClass(int inputClass) {
        this.inputClass = inputClass;
    }

    public void setNewState (int newState) {
        this.newState = newState;
    }
    
    /**
     * parseRule assigns only the parts it reaches, so a rule that fails to reparse keeps parts
     * from the previous rule.
     */
    public void setRule (String rule) {
        this.rule = new String(rule);
        parseRule();
    }

    public int getInputClass () {
        return inputClass;
    }

    public int getNewState () {
        return newState;
    }

    public String getRule () {
        return rule;
    }

    public String getFocus () {
        return focus;
    }

    public String getRightContext () {
        return rightContext;
    }

    public String getOutputText () {
        return outputText;
    }
 
    private void parseRule() {
        int length = rule.length();

        if (length > 0) {
            {
                // Syntax checking

                int occurBr1 = 0;
                int occurBr2 = 0;
                int occurEq = 0;

                for (int i=0; i<length; i++) {
                    if (rule.charAt(i) == '[') occurBr1++;
                    if (rule.charAt(i) == ']') occurBr2++;
                    if (rule.charAt(i) == '=') occurEq++;
                }

                // Only checks that each of '[', ']' and '=' occurs; their order is checked by the
                // parsing below.
                if (occurBr1 <=0 || occurBr2 <=0 || occurEq <=0) {
                    // Syntax error...
                    System.out.println("Sysnax error in rule ([,],=)");
                    return;
                }
            }
            int index = 0;  // index for parsing
            
            // rule must start with [
            if (rule.charAt(index) != '[') {
                System.out.println("##ERR: Syntax error "
                            + "in rule at " +index);
                return;
            } else {
                // parse up to ]
                while (rule.charAt(index) != ']' && index<(length-1)) index++;

                // For example, "[ab]#=x" gives focus "ab", right context "#" and output "x".
                String tempFocus = rule.substring(1, index);
                {
                    // replace \XHH escapes with the character of hex code HH

                    int decChar;
                    // Each \XHH in the focus becomes the one character with hex code HH. For
                    // example, "a\X41" shrinks to two characters. The bound is recomputed every
                    // pass because each replacement shortens the string by three.
                    for (int focusIdx = 0;
                            focusIdx <= (tempFocus.length() - 4); focusIdx++) {
                        if (tempFocus.charAt(focusIdx) == '\\') {
                            if (tempFocus.charAt(focusIdx + 1) == 'X') {
                                // conversion
                                decChar = Integer.decode("0x" +
                                        tempFocus.substring( focusIdx+2,
                                                focusIdx+4)).intValue();
                                
                                tempFocus = new String (
                                        tempFocus.substring(0, focusIdx) +
                                        (char) decChar +
                                        tempFocus.substring(focusIdx + 4));
                            }
                        }
                    }
                }
                focus = tempFocus;

            } //end else

            // Stopping at the last character means ']' ended the rule, so there is no right
            // context or output.
            if (index==(length-1)) {
                System.out.println("##ERR: Syntax error in rule"
                        + " - '=' could not be found.");
                return;
            }
            else {
                index++; // skip over ]
                int tempIndex = index;

                while (rule.charAt(index) != '=' && index<(length-1))  index++;
                rightContext = rule.substring(tempIndex, index);

                // When '=' is the last character the output is empty, as in "[ab]#=".
                if (index==(length-1)) {
                    outputText = "";
                }
                else {
                    outputText = rule.substring(++index, length);
                }
            }
        }
        else {
            System.out.println("##ERR: rule is empty!");
        }
    } // end of parseRule()

} // End of Class Rule
