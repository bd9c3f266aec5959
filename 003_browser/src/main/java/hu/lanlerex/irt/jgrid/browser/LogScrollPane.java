/*
 * Singleton scroll pane showing a read-only text area of timestamped log lines. logMessage stamps
 * each message with the current date-time and appends it; text logged while no text area exists is
 * kept in a string and put before the next appended message. redirectStreams saves System.out and
 * System.err and swaps in auto-flushing streams that pass each non-blank chunk to logMessage;
 * restoreStreams puts the saved streams back, so it has to follow a redirect.
 */
package hu.lanlerex.irt.jgrid.browser;

import java.awt.Color;
import java.awt.Dimension;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public final class LogScrollPane extends JScrollPane {

  PrintStream stderr = null;
  PrintStream stdout = null;

  public final class ErrorOutputStream extends OutputStream {

    private Color Highlight = null;

    public ErrorOutputStream(Color Highlight) {
      this.Highlight = Highlight;
    }

    /**
     * A lone byte becomes its own timestamped log line; whitespace-only chunks such as line
     * separators are dropped.
     */
    public void write(int b) throws IOException {
      String message = new String(new char[] {
                                  (char) b});
      if (message.matches("\\s+")) {
        return;
      }
      logMessage(message, Highlight);
    }

    public void write(byte[] b) throws IOException {
      // Decodes with the platform default charset.
      String message = new String(b);
      if (message.matches("\\s+")) {
        return;
      }

      logMessage(message, Highlight);
    }

    public void write(byte[] b, int off, int len) throws IOException {
      String message = new String(b, off, len);
      if (message.matches("\\s+")) {
        return;
      }
      logMessage(message, Highlight);
    }

  }

  private static final LogScrollPane fINSTANCE = new LogScrollPane();
  private JTextArea logWindow = null;
  private String Buffer = "";
  public ErrorOutputStream errLogStream = null;
  public static LogScrollPane getInstance() {
    return fINSTANCE;
  }

  /**
   * Synchronized so writes arriving from both redirected streams do not interleave their updates
   * to Buffer and the text area.
   */
  public synchronized void logMessage(String message, Color c) {
    String newline = "\n";
    message = new SimpleDateFormat().format(new Date(System.
        currentTimeMillis())) + ":  " + message + newline;
    if (logWindow == null) {
      Buffer += message;
    } else {
      if (!Buffer.equals(""))  {
        message = Buffer + message;
        Buffer = "";
      }
      logWindow.setForeground(Color.BLACK);
      logWindow.append(message);
      // The text is never empty here, since each message carries a timestamp and a newline, so
      // length minus one is at least zero.
      logWindow.setCaretPosition(logWindow.getText().length() - 1);
    }
  }

  public void logMessage(String message) {
    logMessage(message, Color.BLACK);
  }

  public void redirectStreams() {
    // Saving before the swap lets restoreStreams undo it; a second redirect would save the already
    // redirected streams.
    stdout = System.out;
    stderr = System.err;
    System.setErr(
        new PrintStream(
            new LogScrollPane.ErrorOutputStream(Color.RED), true));
    System.setOut(
       new PrintStream(
            new LogScrollPane.ErrorOutputStream(Color.BLUE),true));
  }

  public void restoreStreams() {
    System.setErr(stderr);
    System.setOut(stdout);
  }

  private LogScrollPane() {
    logWindow = new JTextArea();
    logWindow.setLineWrap(false);
    logWindow.setWrapStyleWord(true);

    logWindow.setEditable(false);
    this.setPreferredSize(new Dimension(800, 30));
    this.setViewportView(logWindow);
  }

}
