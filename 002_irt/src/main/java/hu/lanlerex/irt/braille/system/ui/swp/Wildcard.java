/*
 * Describes a right-context wildcard: its symbol, the minimum run of characters it needs, whether
 * it may match a longer run, and an eight-bit mask naming the input-transform option its
 * characters must have. ShortWritingProcessor reads one per configuration line. It keys them by
 * symbol and tests characters with getBit and InputTransform.getOption.
 */
package hu.lanlerex.irt.braille.system.ui.swp;

import java.util.BitSet;

class Wildcard {
    private String character;
    private int minCount;
    private boolean more;
    private BitSet mask = null;

    public Wildcard (String character, int minCount, boolean more, int maskValue) {

        this.character = new String(character);
        this.minCount = minCount;
        this.more = more;
        mask = new BitSet(8);
        setMask(maskValue);

    }

    public char getChar () {
        return character.charAt(0);
    }

    public int getMinCount () {
        return minCount;
    }

    public boolean getMore () {
        return more;
    }

    public BitSet getMask () {
        return mask;
    }

    /**
     * Returns the lowest set bit. A mask of 6 gives 1, and a mask of 0 gives -1.
     */
    public int getBit () {
        int bit = -1;
        for (int i=0; i<8; i++) {
            if (mask.get(i) == true) {
                bit = i;
                break;
            }
        }
        return bit;
    } // End of getBit()

    private void setMask (int maskToSet) {
        // decompose the value into its binary digits, highest bit first
        int remain = 0;
        int currentValue = maskToSet;

        // Greedy subtraction from 128 down to 1: 5 sets bits 2 and 0 and stops. A value of 256 or
        // more sets all eight bits, and a negative value sets none.
        for (int i=7; i>=0; i--) {
            remain = currentValue - (int) (Math.pow(2.0, i));
            if (remain >= 0) {
                mask.set(i);
                currentValue = remain;
                if (currentValue == 0) {
                    // done.
                    break;
                }
            }
        }
    } // End of setMask()

} // End of Class Wildcard
