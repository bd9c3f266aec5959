/*
 * One computed image row, serializable so it can travel back to the caller: its row number,
 * counted from 1, and its pixel values.
 */
package hu.lanlerex.irt.jgrid.plugin.mandel;

import java.io.Serializable;

@SuppressWarnings("serial")
public class MandelResult implements Serializable {

    protected int   rownum;

    /**
     * Handed straight to updateImage; getResult returns this array itself, not a copy.
     */
    protected int[] rgbArray;


    public MandelResult() {
    }


    public MandelResult(int row_num, int[] rgbArray) {
        this.rownum = row_num;
        this.rgbArray = rgbArray;
    }


    public int[] getResult() {
        return this.rgbArray;
    }


    public int getRowNum() {
        return this.rownum;
    }

}
