/*
 * Captures the program's standard output and error into a tabbed Swing log view with Log, StdOut,
 * StdErr and All tabs. When the class loads it replaces System.out and System.err with
 * BufferedPrintStream copies that print to the console while keeping every byte in an
 * OutputBufferStream. redirectStreams later replays those bytes into the panes and installs
 * streams backed by LogOutputStream, and restoreStreams puts back the streams that were current at
 * class load. Messages from logMessage, logException or a redirected stream all pass through
 * doLogMessage, which appends them on the event thread to their own tab's document and to the All
 * document. A tab that receives text while not shown gets a bullet icon, and the change listener
 * resets it when the tab is selected.
 */
package hu.lanlerex.irt.jgrid.browser;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Vector;

import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

/**
 * Singleton reached through getInstance, since the constructor is private.
 */
public class LogTabbedPane extends JTabbedPane implements LoggerPanel {

  /** Buffer for error text written before the log pane takes over */
  private static OutputBufferStream errBuffer;

  /** Buffer for output text written before the log pane takes over */
  private static OutputBufferStream outBuffer;

  /** Defines the index inside the {@link JTabbedPane} of the browser log */
  public final static int BROWSER = 0;

  /** Defines the index inside the {@link JTabbedPane} of the STDOUT */
  public final static int STDOUT = 1;

  /** Defines the index inside the {@link JTabbedPane} of the STDERR */
  public final static int STDERR = 2;


  /** Defines the index inside the {@link JTabbedPane} of the ALL log */
  protected final static int ALL = 3;

  /**
   * Style for browser-log entries, created on first use in the All document's style context.
   */
  private Style LOG_BROWSER_STYLE = null;

  /**
   * Green style for StdOut text, created by the first STDOUT message and shared by the StdOut and
   * All documents.
   */
  private Style LOG_STDOUT_STYLE = null;

  /**
   * Red style for StdErr text, created by the first STDERR message and shared by the StdErr and
   * All documents.
   */
  private Style LOG_STDERR_STYLE = null;

  /**
   * Built during class initialisation, and static initialisers run in textual order, so this
   * constructor runs before the static block below swaps the system streams.
   */
  private final static LogTabbedPane INSTANCE = new LogTabbedPane();

  /**
   * Per-tab arrays, each indexed by BROWSER, STDOUT, STDERR and ALL and sized ALL+1 by the
   * constructor.
   */
  private JScrollPane scrollPanes[];
  private JTextPane textPanes[];
  private StringBuffer[] buffers;
  private StyledDocument documents[];
  private StringBuffer preBuffers[];

  /**
   * Set at the end of the constructor; doLogMessage writes to the panes only once it is true.
   */
  private boolean initialized = false;

  /**
   * Console streams current when the class loaded; because they are initialised after INSTANCE,
   * these initialisers and the static block overwrite what the constructor stored. restoreStreams
   * reinstalls them and doLogMessage echoes to them while the pane has no parent.
   */
  static PrintStream stderr = null;
  static PrintStream stdout = null;

  private String SDTOUT_COLOR = "green";
  private String SDTERR_COLOR = "red";

  static {
    stdout = System.out;
    stderr = System.err;
    // The buffers keep every byte printed before redirectStreams so that early output can be
    // replayed into the StdOut and StdErr tabs.
    outBuffer = new OutputBufferStream();
    errBuffer = new OutputBufferStream();
    PrintStream out = new BufferedPrintStream(stdout, outBuffer);
    PrintStream err = new BufferedPrintStream(stderr, errBuffer);
    // each echoes to its own original stream until the exchange
    System.setOut(out);
    System.setErr(err);
  }

  /**
   * Right-click menu with Save Log and Clear Log for the text pane it was shown on; getInvoker is
   * that pane because LogMouseAdapter passes it to show.
   */
  class PopupMenu extends JPopupMenu implements ActionListener,
                                                PopupMenuListener {
    JTextPane textPane = null;
    JMenuItem saveItem = null;
    JMenuItem clearItem = null;

    public PopupMenu() {
      saveItem = new JMenuItem("Save Log");
      saveItem.addActionListener(this);
      saveItem.setActionCommand("saveLog");
      this.add(saveItem);

      clearItem = new JMenuItem("Clear Log");
      clearItem.addActionListener(this);
      clearItem.setActionCommand("clearLog");
      this.add(clearItem);

      this.addPopupMenuListener(this);
      this.setOpaque(true);
      this.setLightWeightPopupEnabled(true);
    }

    public void popupMenuCanceled(PopupMenuEvent e) {
    }

    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
    }

    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
    }

    public void actionPerformed(ActionEvent e) {
      if (e.getActionCommand().equals("saveLog")) {
        JEditorPane source = (JEditorPane) this.getInvoker();
        JFileChooser fc = new JFileChooser(System.getProperty("user.home"));
        fc.setDialogType(JFileChooser.SAVE_DIALOG);
        int rval = fc.showSaveDialog(source);
        if (rval == JFileChooser.APPROVE_OPTION) {
          File f = fc.getSelectedFile();
          // An existing file is overwritten only when the user answers Yes; any other answer,
          // including closing the dialog, abandons the save.
          if (f.exists()) {
            int confirm = JOptionPane.showConfirmDialog(fc,
                "The file already exists. Do you want to overwrite it?",
                "File exists",
                JOptionPane.YES_NO_OPTION);
            if (confirm != JOptionPane.YES_OPTION) {
              return;
            }
          }
          try {
            f.createNewFile();
            FileWriter fw = new FileWriter(f);
            // Writes the pane's whole text as getText returns it, in FileWriter's platform default
            // encoding.
            fw.write(source.getText());
            fw.close();
          } catch (IOException ioe) {
            JOptionPane.showMessageDialog(source, "The log could not be saved: " + ioe.getMessage(),
                "Save Log", JOptionPane.ERROR_MESSAGE);
          }
          ;
        }
      } else if (e.getActionCommand().equals("clearLog")) {
        JEditorPane source = (JEditorPane) this.getInvoker();
        // Clears only the pane the menu was opened on; text already copied into the All tab stays
        // there.
        source.setText("");
      }
    }
  }

  /**
   * Each text pane gets its own adapter and so its own popup menu.
   */
  class LogMouseAdapter
      extends MouseAdapter {
    PopupMenu menu;

    LogMouseAdapter() {
      menu = new PopupMenu();
    }

    public void mouseReleased(MouseEvent e) {
      // Only the right button opens the menu, on release, at the click position inside the pane.
      if (e.getButton() == MouseEvent.BUTTON3) {
        JEditorPane source = (JEditorPane) e.getSource();
        menu.show(source, e.getX(), e.getY());
      }
    }
  }

  /**
   * Adapter class for {@link OutputStream}
   */
  public final class LogOutputStream extends OutputStream {
    /**
     * Tab that receives this stream's text, one of the panel constants.
     */
    private int logPaneNum;

    public LogOutputStream(int logPaneNum) {
      this.logPaneNum = logPaneNum;
    }

    /**
     * @see OutputStream#write(int)
     */
    public void write(int b) throws IOException {
      // The byte is widened straight to a char, with no charset decoding.
      String message = new String(new char[] {
          (char) b});
      // Writes made only of whitespace, such as a lone line separator, are dropped because
      // doLogMessage appends its own newline to every message; an empty write does not match \s+
      // and still produces an empty line.
      if (message.matches("\\s+")) {
        return;
      }
      logMessage(logPaneNum, message);
    }

    /**
     * @see OutputStream#write(byte[])
     */
    public void write(byte[] b) throws IOException {
      // Decodes with the platform default charset.
      String message = new String(b);
      if (message.matches("\\s+")) {
        return;
      }
      logMessage(logPaneNum, message);
    }

    /**
     * @see OutputStream#write(byte[], int, int)
     */
    public void write(byte[] b, int off, int len) throws IOException {
      String message = new String(b, off, len);
      if (message.matches("\\s+")) {
        return;
      }
      logMessage(logPaneNum, message);
    }
  }

  /**
   * PrintStream that stores everything it prints in an OutputBufferStream through the superclass
   * and prints the same value to orig as well.
   */
  public static class BufferedPrintStream extends PrintStream {
    PrintStream orig;
    private Vector buffers = new Vector();
    private int[] buffer;
    OutputBufferStream bufStream;

    public BufferedPrintStream(PrintStream orig, OutputBufferStream buffer) {
      // The superclass writes into the buffer stream, so each super.print call lands in the
      // buffer.
      super(buffer);
      bufStream = buffer;
      this.orig = orig;
    }



    public void print(boolean b) {
      super.print(b);
      orig.print(b);
    }

    public void print(char c) {
      super.print(c);
      orig.print(c);
    }

    public void print(int i) {
      super.print(i);
      orig.print(i);
    }

    public void print(long l) {
      super.print(l);
      orig.print(l);
    }

    public void print(float f) {
      super.print(f);
      orig.print(f);
    }

    public void print(double d) {
      super.print(d);
      orig.print(d);
    }

    public void print(char[] s) {
      super.print(s);
      orig.print(s);
    }

    public void print(String s) {
      super.print(s);
      orig.print(s);
    }

    public void print(Object obj) {
      super.print(obj);
      orig.print(obj);
    }

    public void println() {
      super.println();
      orig.println();
    }

    public void println(boolean x) {
      // Calls super.print and super.println() instead of super.println(x), because PrintStream's
      // println(x) would dispatch to the overridden print and echo the value to orig a second
      // time.
      super.print(x);
      super.println();
      orig.println(x);
    }

    public void println(char x) {
      super.print(x);
      super.println();
      orig.println(x);
    }

    public void println(int x) {
      super.print(x);
      super.println();
      orig.println(x);
    }

    public void println(long x) {
      super.print(x);
      super.println();
      orig.println(x);
    }

    public void println(float x) {
      super.print(x);
      super.println();
      orig.println(x);
    }

    public void println(double x) {
      super.print(x);
      super.println();
      orig.println(x);
    }

    public void println(char[] x) {
      super.print(x);
      super.println();
      orig.println(x);
    }

    public void println(String x) {
      super.print(x);
      super.println();
      orig.println(x);
    }

    public void println(Object x) {
      super.print(x);
      super.println();
      orig.println(x);
    }
  }

  /**
   * Growable byte store made of 1024-byte chunks; buffer is always the last chunk in arrays and
   * counter counts the bytes used in it.
   */
  private static class OutputBufferStream extends OutputStream {
    final int BUF_SIZE = 1024;
    Vector arrays = new Vector();
    byte[] buffer;
    int counter = 0;

    public OutputBufferStream() {
      buffer = new byte[BUF_SIZE];
      arrays.add(buffer);
    }

    public void write(int b) throws IOException {
      // A full chunk stays in arrays and a new empty one is appended; for example 2500 bytes give
      // two full chunks plus counter 452 in the third.
      buffer[counter++] = (byte) b;
      if (counter == BUF_SIZE) {
        buffer = new byte[BUF_SIZE];
        arrays.addElement(buffer);
        counter = 0;
      }
    }

    /**
     * Replays the chunks in order, writing every chunk but the last whole and then only the first
     * counter bytes of the current one; the chunks are left in place.
     */
    public void flushTo(PrintStream stream) throws IOException {
      for (int i = 0; i < arrays.size() - 1; i++) {
        byte[] currBuf = (byte[]) arrays.get(i);
        stream.write(currBuf);
      }
      stream.write(buffer, 0, counter);
      stream.flush();
    }
  }

  /**
   * Depth-first search for the first element named p, ignoring case: e itself first, then each
   * child by name and then recursively inside it, and null if none matches.
   */
  Element getParagraphElement(Element e) {
    if (e.getName().equalsIgnoreCase("p")) {
      return e;
    }
    for (int i = 0; i < e.getElementCount(); i++) {
      if (e.getElement(i).getName().equalsIgnoreCase("p")) {
        return e.getElement(i);
      }
      Element ret = getParagraphElement(e.getElement(i));
      if (ret != null) {
        return ret;
      }
    }
    return null;
  }

  /**
   * Builds one document, text pane and scroll pane per tab, then adds the tabs in BROWSER, STDOUT,
   * STDERR, ALL order so each tab index equals its panel constant, which doLogMessage relies on
   * when it sets icons.
   */
  void jbInit() {
    for (int i = 0; i < scrollPanes.length; i++) {
      StyleContext sc = new StyleContext();
      documents[i] = new DefaultStyledDocument(sc);
      textPanes[i] = new JTextPane(documents[i]);
      textPanes[i].addMouseListener(new LogMouseAdapter());
      textPanes[i].setFont(new Font("Tahoma", Font.PLAIN, 11));
      scrollPanes[i] = new JScrollPane();
      scrollPanes[i].getViewport().add(textPanes[i], null);
    }
    this.setPreferredSize(new Dimension(800, 50));
    this.setTabPlacement(JTabbedPane.BOTTOM);
    // Selecting a tab resets its icon to the gray bullet, clearing the unread mark set by
    // doLogMessage.
    this.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        setIconAt(getSelectedIndex(), BrowserIcons.GrayBulletIcon);
      }
    });
    this.addTab("Log", BrowserIcons.GrayBulletIcon, scrollPanes[BROWSER]);
    this.addTab("StdOut", BrowserIcons.GrayBulletIcon, scrollPanes[STDOUT]);
    this.addTab("StdErr", BrowserIcons.GrayBulletIcon, scrollPanes[STDERR]);
    this.addTab("All", BrowserIcons.GrayBulletIcon, scrollPanes[ALL]);
  }

  private LogTabbedPane() {
    scrollPanes = new JScrollPane[ALL+1];
    textPanes = new JTextPane[ALL+1];
    buffers = new StringBuffer[ALL+1];
    documents = new DefaultStyledDocument[ALL+1];
    preBuffers = new StringBuffer[ALL+1];
    jbInit();
    stdout = System.out;
    stderr = System.err;
    initialized = true;
  }

  public static LogTabbedPane getInstance() {
    return INSTANCE;
  }

  /**
   * Simple helper method to exchange {@link System#err} and {@link System#out} for the log pane
   */
  void redirectStreams() {
    // Autoflush makes each write reach the panes at once.
    PrintStream err = new PrintStream(new LogOutputStream(STDERR), true);
    PrintStream out = new PrintStream(new LogOutputStream(STDOUT), true);
    try {
      // Buffered early output is replayed into the StdOut and StdErr tabs before the new streams
      // are installed, so text printed before this call still appears.
      outBuffer.flushTo(out);
      errBuffer.flushTo(err);
    } catch (IOException ex) {
      ex.printStackTrace();
    }
    outBuffer = null;
    errBuffer = null;
    System.setErr(err);
    System.setOut(out);
  }

  /**
   * Simple helper method to re-exchange {@link System#err} and {@link System#out} for the log pane
   */
  void restoreStreams() {
    // Reinstalls the streams current at class load, not the buffering streams.
    System.setErr(stderr);
    System.setOut(stdout);
  }

  /**
   * Wraps text in an HTML FONT tag; for example ("x", "red") gives <FONT COLOR=red>x</FONT>.
   */
  private String toHtmlColor(String message, String color) {
    return new StringBuilder("<FONT COLOR=").
        append(color).
        append(">").
        append(message).
        append("</FONT>").
        toString();
  }

  /**
   * Joins the red, green and blue components as hex with no padding; for example Color(255, 32,
   * 32) gives #ff2020.
   */
  private String toHtmlColorStr(Color color) {
    return new StringBuilder("#").
        append(Integer.toHexString(color.getRed())).
        append(Integer.toHexString(color.getGreen())).
        append(Integer.toHexString(color.getBlue())).
        toString();
  }
  /**
   * @see LoggerPanel#logMessage(java.lang.String)
   */
  public synchronized void logMessage(String message) {
    // Messages given without a panel go to the browser Log tab.
    doLogMessage(BROWSER, message);
  };

  /**
   * Synchronized, but it only queues a task; the text appears later on the event thread.
   */
  public synchronized void logMessage(int panelNum, String message) {
    doLogMessage(panelNum, message);
  };

  /**
   * @see LoggerPanel#logException(java.lang.Throwable)
   */
  public synchronized void logException(Throwable thr) {
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    // The full stack trace text goes to the StdErr tab, and so also to All.
    thr.printStackTrace(pw);
    doLogMessage(STDERR, sw.toString());
  }

  /**
   * Queues the append on the event dispatch thread so callers on any thread may log; the Thread
   * object serves only as a Runnable and is never started.
   */
  private void doLogMessage(final int panelIndex, final String text) {
    SwingUtilities.invokeLater(new Thread() {
      public void run() {
        // Every message gets a trailing newline, so each call or write shows on its own line.
        String message = text + "\n";
        int panelNum = panelIndex;
        if (initialized) {
          try {
            Style s = null;
            // A panel number other than BROWSER, STDOUT or STDERR matches no case and inserts
            // nothing.
            switch (panelNum) {
              case STDOUT:
                // The style is created once in the All document's StyleContext, and the same
                // attribute set is reused for the StdOut document.
                if (LOG_STDOUT_STYLE == null) {
                  LOG_STDOUT_STYLE = documents[ALL].addStyle("black",null);
                  StyleConstants.setForeground(LOG_STDOUT_STYLE,
                      new Color(0, 192, 16));
                }
                // Text goes to All first and then to its own tab, keeping both in arrival order.
                documents[ALL].insertString(documents[ALL].getLength(),
                    message, LOG_STDOUT_STYLE);
                documents[panelNum].insertString(documents[panelNum].getLength(), message,
                    LOG_STDOUT_STYLE);
                break;
              case STDERR:
                if (LOG_STDERR_STYLE == null) {
                  LOG_STDERR_STYLE = documents[ALL].addStyle("red", null);
                  StyleConstants.setForeground(LOG_STDERR_STYLE,
                      new Color(255, 32, 32));
                }
                documents[ALL].insertString(documents[ALL].getLength(),
                    message, LOG_STDERR_STYLE);
                documents[panelNum].insertString(documents[panelNum].getLength(),
                    message, LOG_STDERR_STYLE);
                break;
              case BROWSER:
                {
                  Style style = null;
                  if (LOG_BROWSER_STYLE == null) {
                    LOG_BROWSER_STYLE = documents[ALL].addStyle("blue", null);
                    StyleConstants.setForeground(LOG_BROWSER_STYLE, Color.BLACK);
                    style = LOG_BROWSER_STYLE;
                  }
                  documents[ALL].insertString(documents[ALL].getLength(),
                      message, style);
                  documents[panelNum].insertString(documents[panelNum].getLength(),
                      message, style);
                }
                break;
            }
          } catch (BadLocationException e) {
            //ignore
          }
          // A tab that is not showing gets the bullet icon as an unread mark, and All is marked
          // the same way for every message.
          if (getSelectedIndex() != panelNum) {
            setIconAt(panelNum, BrowserIcons.BulletIcon);
          }
          if (getSelectedIndex() != ALL) {
            setIconAt(ALL, BrowserIcons.BulletIcon);
          }
          // The end position's offset is one past the document length, so subtracting 1 puts the
          // caret at the end and scrolls to the newest text.
          textPanes[panelNum].setCaretPosition(
              textPanes[panelNum].getDocument().getEndPosition().getOffset() -
              1);
          textPanes[ALL].setCaretPosition(
          textPanes[ALL].getDocument().getEndPosition().getOffset() -
              1);
        }

        // While the pane is not yet in a container, the message is also echoed to the console
        // streams with a LOG, OUT or ERR prefix; errors go to both stderr and stdout.
        if (getParent() == null) {
          switch (panelNum) {
            case BROWSER:
              stdout.println("LOG: " + message);
              break;
            case STDOUT:
              stdout.println("OUT: " + message);
              break;
            case STDERR:
              stderr.println("ERR: " + message);
              stdout.println("ERR: " + message);
              break;
          }
        }
      }
    });
  }
}
