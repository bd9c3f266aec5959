/*
 * Contract for a text console: a title, an output stream and input reader, clearing, full and
 * visible size, and left and right status texts.
 */
package hu.lanlerex.irt.braille.util.plugin;

import java.io.BufferedReader;
import java.io.PrintStream;

public interface Console {
    public void setTitle(String newTitle);

    public String getTitle();

    public PrintStream getOutput();

    public BufferedReader getInput();

    public void clear();

    public int getWidth();

    public int getHeight();

    public int getVisibleWidth();

    public int getVisibleHeight();


    public void setLeftStatusText(String text);

    public void setRightStatusText(String text);
}
