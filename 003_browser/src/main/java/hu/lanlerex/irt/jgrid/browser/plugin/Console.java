package hu.lanlerex.irt.jgrid.browser.plugin;

import java.io.BufferedReader;
import java.io.PrintStream;

/**
 * This is a per-plugin text window from BrowserContext.createConsole, with a stream for output and
 * a reader for input.
 */
public interface Console {
    public void setTitle(final String title);
    
    public String getTitle();
    
    public PrintStream getOutput();
    
    public BufferedReader getInput();
    
    public void clear();
    
    /**
     * The # of characters which can be placed on a line.
     */
    public int getWidth();
    
    /**
     * The # of characters which can be placed on the screen.
     */
    public int getHeight();
    
    /**
     * The # of characters which can be placed on a line without scrolling.
     */
    public int getVisibleWidth();
    
    /**
     * The # of characters which can be placed on the screen without scrolling.
     */
    public int getVisibleHeight();
    
    
    /**
     * Sets the text shown at either end of the console's status line.
     */
    public void setLeftStatusText(final String text);
    
    public void setRightStatusText(final String text);
}
