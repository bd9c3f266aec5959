package hu.lanlerex.irt.jgrid.browser;

import hu.lanlerex.irt.jgrid.browser.plugin.Console;
import hu.lanlerex.irt.jgrid.browser.plugin.Plugin;
import hu.lanlerex.irt.jgrid.browser.plugin.impl.ConsoleFrame;
import hu.lanlerex.irt.jgrid.browser.plugin.impl.PluginManager;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.PrintStream;

/**
 * This is an implementation class of the {@link Console} interface.
 *
 */
public class ConsoleImpl implements Console {
  ConsoleFrame consoleFrame;
  Plugin plugin;

  /**
   * Create a new Console instance.
   *
   * @param p Plugin that owns the console.
   */
  public ConsoleImpl(Plugin p) {
    this("Plugin Console", p);
  }

  /**
   * Create a new Console instance.
   *
   * @param title String containing the title of the console.
   * @param p Plugin that owns the console.
   */
  public ConsoleImpl(String title, Plugin p) {
    this.plugin = p;
    this.consoleFrame = new ConsoleFrame(p.getIcon());
    this.consoleFrame.setTitle(title);
  }

  /**
   * Set the console title.
   *
   * @param title String containing the title.
   */
  public void setTitle(String title) {
    consoleFrame.setTitle(title);
  }

  /**
   * Get the title of the console.
   *
   * @return String containing the console title.
   */
  public String getTitle() {
    return consoleFrame.getTitle();
  }

  /**
   * Get the output stream of the console.
   *
   * @return PrintStream containing the output stream.
   */
  public PrintStream getOutput() {
    return consoleFrame.getOutput();
  }

  /**
   * Get the input stream of the console.
   *
   * @return BufferedReader containing the input stream.
   */
  public BufferedReader getInput() {
    return consoleFrame.getInput();
  }

  /**
   * Get the height of the console frame.
   *
   * @return int containing the height.
   */
  public int getHeight() {
    return consoleFrame.getConsoleHeight();
  }

  /**
   * Get the width of the console frame.
   *
   * @return int containing the width.
   */
  public int getWidth() {
    return consoleFrame.getConsoleWidth();
  }

  /**
   * Get the visible height of the console.
   *
   * @return int containing the height.
   */
  public int getVisibleHeight() {
    return consoleFrame.getVisibleConsoleHeight();
  }

  /**
   * Get the visible width of the console.
   *
   * @return int containing the width.
   */
  public int getVisibleWidth() {
    return consoleFrame.getVisibleConsoleWidth();
  }

  /**
   * Hide console.
   */
  public void hide() {
    consoleFrame.setVisible(false);
  }

  /**
   * Show console.
   */
  public void show() {
    consoleFrame.setVisible(true);
  }

  /**
   * Clear console
   */
  public void clear() {
    consoleFrame.clear();
  }

  /**
   * Stop the plugin when console closes.
   *
   * @param pm PluginManager implementation that manages the plugin.
   * @param p Plugin whose status depends on the console.
   */
  public void setPluginStopOnClose(final PluginManager pm, final Plugin p) {
    consoleFrame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        pm.stop(p);
      }
    });

  }

  /**
   * Set the text displayed in the left status area.
   *
   * @param text String containing the text.
   */
  public void setLeftStatusText(String text) {
    consoleFrame.setLeftStatus(text);
  }

  /**
   * Set the text displayed in the right status area.
   *
   * @param text String containing the text.
   */
  public void setRightStatusText(String text) {
    consoleFrame.setRightStatus(text);
  }
}
