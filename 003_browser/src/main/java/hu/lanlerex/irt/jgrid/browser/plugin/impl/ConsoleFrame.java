/*
 * Turns a Swing window into a text console: anything printed through getOutput() is appended to a
 * text area, and lines the user types there are handed to whoever reads getInput(). Keystrokes are
 * mirrored into inbuffer with a cursor bufpos counted from startPos, the offset where the current
 * input begins. Pressing Enter pushes that line and a newline, one character at a time, into the
 * bounded inputBuffer queue, where ConsoleReader blocks for them. ConsoleBufferedReader wraps
 * every read in the reading flag and a call to startRead, so editing keys and mouse clicks are
 * honoured only while a read is in progress; Up and Down recall earlier lines from messageHistory.
 */
package hu.lanlerex.irt.jgrid.browser.plugin.impl;

import EDU.oswego.cs.dl.util.concurrent.BoundedLinkedQueue;
import EDU.oswego.cs.dl.util.concurrent.Channel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

public class ConsoleFrame extends JFrame {

	JPanel contentPane;
	BorderLayout borderLayout1 = new BorderLayout();
	JScrollPane jScrollPane1 = new JScrollPane();
	/**
	 * Uses the subclass so that clipboard pastes also update inbuffer.
	 */
	JTextArea consoleArea = new JNewPasteTextArea();
	/**
	 * Characters of entered lines travel from the event thread to the reading thread through this
	 * queue; once 1024 characters are waiting, offer in keyTyped blocks until the reader takes
	 * some.
	 */
	Channel inputBuffer = new BoundedLinkedQueue(1024);
	/**
	 * True only between the start and end of a ConsoleBufferedReader read call; both listeners
	 * check it to decide whether to let keys and clicks through.
	 */
	boolean reading = false;
	
	private BufferedReader consoleReader;
	private PrintStream consolePrinter;
	
	JPanel statusBarPanel = new JPanel();	

	private MyKeyListener keyListener = new MyKeyListener();
	private MyMouseListener mouseListener = new MyMouseListener();
	
	private class JNewPasteTextArea extends JTextArea {

		public JNewPasteTextArea() {
			super();
		}

		/**
		 * Reads the clipboard as a string here so the same text can be added to inbuffer at
		 * bufpos; a failed or non-string read gives an empty string.
		 */
		public void paste() {

			Clipboard c = Toolkit.getDefaultToolkit().getSystemClipboard();

			Transferable clipData = c.getContents(this);

			String s;
			try {
				s = (String) (clipData.getTransferData(DataFlavor.stringFlavor));
			} catch (Exception ee) {
				s = "";
			}

			// Keeps inbuffer in step with the text that super.paste() inserts at the caret. If the
			// clipboard is empty or has no string flavor, neither inserts anything.
			inbuffer.insert(bufpos, s);

			bufpos += s.length();

			super.paste();
		}
	}

	private class ConsoleReader extends Reader {
		
		public void close() throws IOException {
		}

		/**
		 * Blocks on the queue for each character and stops after copying a newline or after
		 * filling len slots, returning how many were copied; for input "ls" followed by Enter and
		 * len 80 it returns 3. It never returns -1, and an interrupt while waiting becomes an
		 * IOException.
		 */
		public int read(char[] cbuf, int off, int len) throws IOException {
			char read = 0;
			int pos;
			for (pos = off; (pos < (off + len)) && (read != '\n'); pos++) {
				try {
					read = ((Character)inputBuffer.take()).charValue();
					cbuf[pos] = read;
				} catch (InterruptedException ex) {
					throw new IOException("ConsoleInputStream interrupted");
				}
			}
			return pos - off;
		}
	}
	
	/**
	 * Each read entry point marks the console as reading and resets the input line through
	 * startRead before delegating, and clears the flag in finally even when the read throws.
	 */
	private class ConsoleBufferedReader extends BufferedReader {

		public ConsoleBufferedReader(Reader in) {
			super(in);
		}
		
		public ConsoleBufferedReader(Reader in, int sz) {
			super(in, sz);
		}
		
		public int read() throws IOException {
			reading = true;
			keyListener.startRead();
			try {
    			return super.read();
			} finally {
			    reading = false;
			}
		}	
		
		public int read(char[] cbuf) throws IOException {
			reading = true;
			keyListener.startRead();
			try {
			    return super.read(cbuf);
			} finally {
			    reading = false;
			}
		}
		
		public int read(char[] cbuf, int off, int len) throws IOException {
			reading = true;
			keyListener.startRead();
			try {
			    return super.read(cbuf, off, len);
			} finally {
			    reading = false;
			}
		}
		
		public String readLine() throws IOException {
			reading = true;
			keyListener.startRead();
			try {
			    return super.readLine();
			} finally {
			    reading = false;
			}
		}
	}
	private class ConsoleOutputStream extends OutputStream {

		public ConsoleOutputStream() {
		}
	
		/**
		 * Each byte is appended as one char by its numeric value.
		 */
		public void write(int b) throws IOException {
			consoleArea.append(Character.toString((char)b));
		}
		
	}

	public BufferedReader getInput() {
		return consoleReader;
	}

	public PrintStream getOutput() {
		return consolePrinter;
	}

	/**Construct the frame*/
	public ConsoleFrame(Icon icon) {

		// Any exception here is only printed; if jbInit throws, the reader and printer are never
		// created and getInput and getOutput return null.
		try {
			setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
			if (icon != null) {
				// The icon is painted into a 16 by 16 image because setIconImage takes an Image,
				// not an Icon.
				Image i = new BufferedImage(16, 16, BufferedImage.TYPE_4BYTE_ABGR);
				icon.paintIcon(this, i.getGraphics(), 0, 0);
				setIconImage(i);
			}
			jbInit();
			this.consoleReader = new ConsoleBufferedReader(new ConsoleReader());
			this.consolePrinter = new PrintStream(new ConsoleOutputStream(), true);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Counts columns by the width of 'm' in the text area's font; if 'm' is 7 pixels wide, a
	 * 640-pixel area gives 91 columns. Before the frame is laid out the width is 0, and so is the
	 * result.
	 */
	public int getConsoleWidth() {
		int pw = consoleArea.getWidth();
		Font cf = consoleArea.getFont();
		FontMetrics cfm = consoleArea.getFontMetrics(cf);
		return pw / cfm.charWidth('m');
	}

	public int getConsoleHeight() {
		int ch = consoleArea.getHeight();
		Font cf = consoleArea.getFont();
		FontMetrics cfm = consoleArea.getFontMetrics(cf);
		return ch / cfm.getHeight();
	}

	/**
	 * Measures the scroll pane rather than the text area, minus the vertical scroll bar when it
	 * shows, so only columns visible without scrolling are counted.
	 */
	public int getVisibleConsoleWidth() {
		int pw = jScrollPane1.getWidth();
		if (jScrollPane1.getVerticalScrollBar().isVisible())
			pw -= jScrollPane1.getVerticalScrollBar().getWidth();
		Font cf = consoleArea.getFont();
		FontMetrics cfm = consoleArea.getFontMetrics(cf);
		return pw / cfm.charWidth('m');
	}

	public int getVisibleConsoleHeight() {
		int ch = jScrollPane1.getHeight();
		if (jScrollPane1.getHorizontalScrollBar().isVisible())
			ch -= jScrollPane1.getHorizontalScrollBar().getHeight();
		Font cf = consoleArea.getFont();
		FontMetrics cfm = consoleArea.getFontMetrics(cf);
		return ch / cfm.getHeight();
	}

    public void setLeftStatus(String text) {
    	lbStatusLeft.setText(text);
    }

    public void setRightStatus(String text) {
    	lbStatusRight.setText(text);
    }
    
	/**
	 * Caret offset after the last key released during a read; mouseReleased puts the caret back
	 * here so a click cannot leave it inside printed output.
	 */
	int lastCaretPos = -1;
	/**
	 * Text-area offset where the current input line begins; the caret is expected at startPos +
	 * bufpos.
	 */
	int startPos = 0;
	int bufpos = 0;
	boolean mouseTravelled = false;
	StringBuffer inbuffer = new StringBuffer();
	/**
	 * Entered lines, oldest first; messageHistoryPos is the index shown by Up and Down and equals
	 * the size right after Enter, meaning no line is recalled.
	 */
	protected ArrayList messageHistory =new ArrayList();
	protected int messageHistoryPos = -1;
	/**
	 * Set when Backspace empties the line, so keyTyped does not swallow that same Backspace.
	 */
	boolean lastDeleted = false;
	TitledBorder titledBorder1 = new TitledBorder("");
	BorderLayout borderLayout2 = new BorderLayout();
	JLabel lbStatusLeft = new JLabel();
	JLabel lbStatusRight = new JLabel();
	
	private class MyKeyListener implements KeyListener {

		public void keyPressed(KeyEvent e) {
			// Enter outside a read is consumed so no newline lands in the output.
			if ((!reading) && (e.getKeyCode() == KeyEvent.VK_ENTER))
				e.consume();
			if (reading) {
				switch (e.getKeyCode()) {
		
					default :
						break;
					case KeyEvent.VK_LEFT :
						
						// At the start of the input, Left is consumed so the caret cannot step
						// back into printed output.
						if (bufpos == 0) {
							e.consume();
							break;
						}
						bufpos--;
						// Clearing modifiers turns Shift+Left into a plain move, and any selection
						// collapses at the caret, so a selection cannot stretch beyond the input.
						e.setModifiers(0);
						if (consoleArea.getSelectionEnd()
							!= consoleArea.getSelectionStart()) {
							consoleArea.setSelectionStart(
								consoleArea.getCaretPosition());
							consoleArea.setSelectionEnd(
								consoleArea.getCaretPosition());
						}
		
						break;
					case KeyEvent.VK_RIGHT :
						if (bufpos == inbuffer.length()) {
							break;
						}
						bufpos++;
						e.setModifiers(0);
						if (consoleArea.getSelectionEnd()
							!= consoleArea.getSelectionStart()) {
							consoleArea.setSelectionStart(
								consoleArea.getCaretPosition());
							consoleArea.setSelectionEnd(
								consoleArea.getCaretPosition());
						}
		
						break;
					// With history ["a","b"] at position 0, Down shows "b" and moves to 1; a
					// further Down finds position 1 equal to size minus 1 and takes the second
					// branch, which empties the line.
					case KeyEvent.VK_DOWN :
						if ((messageHistory.size() != 0)
							&& (messageHistoryPos != (messageHistory.size() - 1))) {
							consoleArea.setSelectionStart(startPos);
							consoleArea.setSelectionEnd(
								startPos + inbuffer.length());
							messageHistoryPos++;
							consoleArea.replaceSelection(
								(String) messageHistory.get(messageHistoryPos));
							inbuffer = new StringBuffer((String) messageHistory.get(messageHistoryPos));
							consoleArea.setCaretPosition(
								startPos + inbuffer.length());
							bufpos = inbuffer.length();
		
						} else if (
							(messageHistory.size() != 0)
								&& (messageHistoryPos != (messageHistory.size()))) {
								consoleArea.setSelectionStart(startPos);
									consoleArea.setSelectionEnd(
										startPos + inbuffer.length());
									consoleArea.replaceSelection("");
									inbuffer.setLength(0);
									bufpos = 0;
									consoleArea.setCaretPosition(startPos);
		
						}
						e.consume();
						break;
					// After Enter the position equals the size, so the first Up shows the newest
					// line; at index 0 nothing changes.
					case KeyEvent.VK_UP :
						if ((messageHistory.size() != 0) && (messageHistoryPos != 0)) {
							consoleArea.setSelectionStart(startPos);
							consoleArea.setSelectionEnd(
								startPos + inbuffer.length());
							messageHistoryPos--;
							consoleArea.replaceSelection(
								(String) messageHistory.get(messageHistoryPos));
								inbuffer=new StringBuffer((String) messageHistory.get(messageHistoryPos));
							consoleArea.setCaretPosition(
								startPos + inbuffer.length());
							bufpos = inbuffer.length();
		
						}
						e.consume();
						break;
					case KeyEvent.VK_HOME :
						consoleArea.setCaretPosition(startPos);
						bufpos = 0;
						e.consume();
						break;
					case KeyEvent.VK_PAGE_DOWN :
					case KeyEvent.VK_PAGE_UP :
						e.consume();
						break;
					case KeyEvent.VK_ESCAPE :
						consoleArea.setSelectionStart(startPos);
						consoleArea.setSelectionEnd(startPos + inbuffer.length());
						consoleArea.replaceSelection("");
						inbuffer.setLength(0);
						bufpos = 0;
						e.consume();
						break;
					case KeyEvent.VK_BACK_SPACE :
						if (bufpos == 0) {
							e.consume();
							break;
						}
		
						// The key is not consumed, so the text area then removes the same char on
						// screen.
						inbuffer.deleteCharAt(bufpos - 1);
						bufpos--;
						if (bufpos == 0)
							lastDeleted = true;
						break;
					case KeyEvent.VK_DELETE :
						if (bufpos == inbuffer.length()) {
							e.consume();
							break;
						}
						inbuffer.deleteCharAt(bufpos);
						break;
					// Moves the caret to the end so the newline the text area inserts goes after
					// the whole input, not at the cursor.
					case KeyEvent.VK_ENTER :
						consoleArea.setCaretPosition(consoleArea.getText().length());
						break;
					case KeyEvent.VK_END :
						consoleArea.setCaretPosition(startPos + inbuffer.length());
						e.consume();
						bufpos = inbuffer.length();
						break;
				}
			}
		}

		public void keyReleased(KeyEvent e) {
			if (reading)
				lastCaretPos = consoleArea.getCaretPosition();
		}

		/**
		 * The input line starts at the current end of text, and characters still queued from
		 * earlier lines are dropped so this read sees only what is typed from now on.
		 */
		public void startRead() {
			consoleArea.setCaretPosition(consoleArea.getText().length());
			startPos = consoleArea.getCaretPosition();
			lastCaretPos = startPos;
			bufpos = 0;
			inbuffer = new StringBuffer();
			while (inputBuffer.peek() != null) { // Clear console input buffer
				try {
					inputBuffer.poll(0);	
				} catch (InterruptedException e) {
				}
			}
		}

		public void clear() {
			consoleArea.setText("");
		}

		/**
		 * Outside a read every typed key is consumed. During a read, keys not consumed here are
		 * also inserted by the text area, and inbuffer records them at bufpos to stay in step.
		 */
		public void keyTyped(KeyEvent e) {
			if (!reading) {
				e.consume();
				return;
			}
			// Queues the line and its newline for ConsoleReader and records it in history; the
			// event is not consumed, so the newline also appears in the text area.
			if (e.getKeyChar() == '\n') {

				messageHistory.add(inbuffer.toString());
				messageHistoryPos = messageHistory.size();
				for (int i = 0; i < inbuffer.length(); i++) {
					try {
						// The timeout is Integer.MAX_VALUE milliseconds, so a full queue blocks
						// the event thread until the reader takes characters; an interrupt drops
						// that character.
						inputBuffer.offer(new Character(inbuffer.charAt(i)), Integer.MAX_VALUE);
					} catch (InterruptedException iex) {
					}
				}				
                try {
                	inputBuffer.offer(new Character('\n'), Integer.MAX_VALUE);
                } catch (InterruptedException iex) {
    	
                }
				return;
			} else if (e.getKeyChar() == '\b') {
							// keyPressed has already run, so bufpos of 0 means either nothing was
							// left to delete, when the event is consumed, or the last char was
							// just removed, when lastDeleted lets it through once.
							if ((bufpos == 0) && (!lastDeleted))
								e.consume();
							else if (lastDeleted)
								lastDeleted = false;
			} else if (e.getKeyChar() == '\u0016') {
				// This control character is consumed so it is neither inserted nor added to
				// inbuffer.
				e.consume();
			} else if (e.getKeyChar() == KeyEvent.VK_DELETE) {
				e.consume();
			} else {
				inbuffer.insert(bufpos, e.getKeyChar());
				bufpos++;
			}
		}
		 
	}
	/**
	 * During a read, mouse events on the text area are consumed and focus returns to it; on
	 * release the selection is copied to the clipboard and the caret goes back to lastCaretPos.
	 */
	private class MyMouseListener implements MouseListener {

		public void mouseClicked(MouseEvent e) {
			if (reading) {
				e.consume();
				consoleArea.requestFocus();
			}
		}

		public void mouseEntered(MouseEvent e) {
		}

		public void mouseExited(MouseEvent e) {
		}

		public void mousePressed(MouseEvent e) {
			if (reading) {
				e.consume();
				consoleArea.requestFocus();
			}
		}

		public void mouseReleased(MouseEvent e) {
			if (reading) {
				e.consume();
				consoleArea.requestFocus();
				if (consoleArea.getSelectedText() != "")
					consoleArea.copy();
				consoleArea.setCaretPosition(lastCaretPos);
			}

		}
	}

	public void clear() {
		consoleArea.setText("");
	}

	/**Component initialization*/
	private void jbInit() throws Exception  {
		// Places the text area in a scroll pane in the centre and a status bar with left and right
		// labels at the bottom, then attaches both listeners to consoleArea.
		contentPane = (JPanel) this.getContentPane();
		contentPane.setLayout(borderLayout1);
		this.setSize(new Dimension(640, 480));
		this.setTitle("Console");
		this.statusBarPanel.setFont(new java.awt.Font("Tahoma", Font.PLAIN, 11));
		this.statusBarPanel.setBorder(BorderFactory.createEtchedBorder());
		this.statusBarPanel.setMinimumSize(new Dimension(10, 22));
		this.statusBarPanel.setPreferredSize(new Dimension(10, 22));
		this.statusBarPanel.setLayout(borderLayout2);
		lbStatusLeft.setFont(new java.awt.Font("Tahoma", Font.PLAIN, 11));
		lbStatusLeft.setOpaque(true);
		lbStatusLeft.setText("");
		lbStatusRight.setFont(new java.awt.Font("Tahoma", Font.PLAIN, 11));
		lbStatusRight.setOpaque(true);
		lbStatusRight.setHorizontalAlignment(SwingConstants.RIGHT);
		lbStatusRight.setText("");
		borderLayout2.setHgap(5);
		contentPane.add(jScrollPane1, BorderLayout.CENTER);
		jScrollPane1.getViewport().add(consoleArea);
		contentPane.add(statusBarPanel, BorderLayout.SOUTH);
		statusBarPanel.add(lbStatusLeft, BorderLayout.WEST);
		statusBarPanel.add(lbStatusRight, BorderLayout.EAST);
		consoleArea.addKeyListener(keyListener);
		consoleArea.addMouseListener(mouseListener);
		consoleArea.setFont(new Font("Courier New", Font.PLAIN, 12));
	}
}
