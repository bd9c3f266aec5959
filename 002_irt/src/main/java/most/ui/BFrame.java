package most.ui;

import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.EventObject;
import java.util.Properties;

import most.State;
import most.braille.BrailleEvent;
import most.system.Context;
import most.util.ListenerEventLoop;
import most.util.NotifyListener;

import org.apache.log4j.Logger;

/**
 * A screen that is a spoken menu. open() builds the menu (createMenu) the first time and makes the
 * frame the one the keys and the braille keyboard go to. Its events are handled one by one on the
 * frame's own thread:
 * <ul>
 * <li>up and down arrows: the previous and the next item, round the node; the keyboard's space:
 * the next item;</li>
 * <li>right arrow, Enter (F1 on the iPAQ) and the keyboard's new line: choose the item, which
 * enters a list, starts writing into a text field, or tells the item's listeners and then enters
 * it if it has children; in a list it selects the text and tells the list's listeners;</li>
 * <li>left arrow and the keyboard's backspace: back to the parent node, and from the top of a
 * frame opened by another back to that one.</li>
 * </ul>
 * The item the cursor comes to is spoken. While a text field is written (State 1), braille cells
 * are read by the braille processor and echoed, space and new line end a word (written out by the
 * short-writing processor if Context.shortWriting, spoken if Context.wordEcho), and Enter ends the
 * writing.
 */
public abstract class BFrame {
	private static final Logger logger = Logger.getLogger(BFrame.class);
	/**
	 * Where a cell's recorded sound is, when Context.ttsEcho is false.
	 */
	private static final String SOUNDS = "/most2/sounds/";
	protected MenuNode menu;
	protected String name;
	/**
	 * Kept in the working directory, in a file named after the class.
	 */
	protected Properties settings = new Properties();
	/**
	 * The next time the frame would speak the item under the cursor, it says nothing.
	 */
	protected volatile boolean muteNextMenuDescription;
	/**
	 * The frame, for the text fields it makes.
	 */
	protected BFrame context = this;
	private final BFrame parent;
	private final ListenerEventLoop<BFrame, EventObject> events;
	private boolean created;
	/**
	 * The node the cursor moves in.
	 */
	private MenuNode level;
	private BTextField editing;

	public BFrame(BFrame parent, String name) {
		this.parent = parent;
		this.name = name;
		menu = new MenuNode(name, name);
		level = menu;
		File file = settingsFile();
		if (file.exists()) {
			try {
				InputStream in = new FileInputStream(file);
				settings.load(in);
				in.close();
			} catch (IOException ex) {
				logger.error("can not read " + file, ex);
			}
		}
		events = new ListenerEventLoop<BFrame, EventObject>("BFrame " + name, new NotifyListener<BFrame, EventObject>() {
			public void fireEvent(BFrame frame, EventObject evt) {
				frame.handle(evt);
			}
		});
		events.addListener(this);
	}

	protected abstract void createMenu();

	/**
	 * Adds a menu item for each {label, description} pair, told to the listener when chosen.
	 */
	protected void addMenuItems(String[][] items, MenuListener listener) {
		for (int i = 0; i < items.length; i++) {
			MenuItem item = new MenuItem(items[i][0], items[i][1]);
			item.addMenuListener(listener);
			menu.addNode(item);
		}
	}

	public void saveSettings() throws IOException {
		OutputStream out = new FileOutputStream(settingsFile());
		settings.store(out, name);
		out.close();
	}

	private File settingsFile() {
		return new File(getClass().getName() + ".properties");
	}

	public void open() {
		if (!created) {
			created = true;
			createMenu();
			level = menu;
		}
		Context.getFrameContainer().setActiveFrame(this);
		announce();
	}

	/**
	 * Gives the keys and the keyboard back to the frame that opened this one.
	 */
	protected void close() {
		stopEditing();
		Context.getFrameContainer().setActiveFrame(parent);
		parent.announce();
	}

	public String getName() {
		return name;
	}

	public boolean isParentFrameOf(BFrame frame) {
		for (BFrame f = frame.parent; f != null; f = f.parent) {
			if (f == this) return true;
		}
		return false;
	}

	/**
	 * The description of the item under the cursor.
	 */
	public String getCurrentMenuDescription() {
		if (level.size() == 0) return "";
		return level instanceof BList ? level.textOf(level.current) : level.getChild(level.current).description;
	}

	/**
	 * The description of the node the cursor is in.
	 */
	public String getParentMenuDescription() {
		return level.description;
	}

	/**
	 * Enters node: the cursor goes to its current child and that is spoken.
	 */
	public void jumpTo(MenuNode node) {
		level = node;
		if (node instanceof BList) node.current = ((BList) node).getSelectionIndex();
		announce();
	}

	/**
	 * A key or a braille keyboard event, handled later on the frame's thread.
	 */
	public void addEvent(EventObject evt) {
		events.addEvent(evt);
	}

	/**
	 * A braille button was pressed (codes 1..12), before the keyboard handles it. A frame that
	 * uses the buttons for something else consumes the event here.
	 */
	public void brailleKeyPressed(BrailleEvent evt) {
	}

	private void handle(EventObject evt) {
		if (evt instanceof KeyEvent) key((KeyEvent) evt);
		else if (evt instanceof BrailleEvent) braille((BrailleEvent) evt);
	}

	private void key(KeyEvent e) {
		if (e.getID() == KeyEvent.KEY_TYPED && e.getKeyChar() == '\n' || e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_F1) {
			if (editing == null) {
				select();
			} else {
				BTextField field = editing;
				stopEditing();
				field.fireSelected();
			}
			return;
		}
		if (e.getID() != KeyEvent.KEY_PRESSED) return;
		switch (e.getKeyCode()) {
			case KeyEvent.VK_UP:
				stopEditing();
				move(-1);
				break;
			case KeyEvent.VK_DOWN:
				stopEditing();
				move(1);
				break;
			case KeyEvent.VK_RIGHT:
				stopEditing();
				select();
				break;
			case KeyEvent.VK_LEFT:
				stopEditing();
				back();
				break;
		}
	}

	private void braille(BrailleEvent e) {
		int code = e.getButtonCode();
		if (editing == null) {
			if (code == -3) move(1);
			else if (code == -2) back();
			else if (code == -4) select();
			return;
		}
		if (code == 0) {
			String s = Context.getBrailleProcessor().process(e.getDots());
			if (s == null) {
				Context.getPlayer().beep();
			} else if (s.length() > 0) {
				editing.insert(s);
				if (Context.ttsEcho || !Context.getPlayer().play(SOUNDS + s + ".wav")) Context.getTTSEngine().say(s);
			}
		} else if (code == -2) {
			String s = editing.delete();
			if (s == null) Context.getPlayer().beep();
			else Context.getTTSEngine().say(s);
		} else if (code == -3 || code == -4) {
			String separator = code == -3 ? Context.getBrailleProcessor().process((short) 0) : "\n";
			String word = editing.lastWord();
			if (Context.shortWriting && word.length() > 0) {
				word = Context.getShortWritingProcessor().process(word);
				editing.replaceLastWord(word);
			}
			editing.insert(separator);
			Context.getTTSEngine().say(Context.wordEcho && word.length() > 0 ? word : separator);
		}
	}

	private void move(int step) {
		int size = level.size();
		if (size == 0) return;
		level.current = (level.current + step + size) % size;
		announce();
	}

	private void select() {
		if (level.size() == 0) return;
		if (level instanceof BList) {
			((BList) level).choose(level.current);
			return;
		}
		MenuNode node = level.getChild(level.current);
		if (node instanceof BList) {
			jumpTo(node);
		} else if (node instanceof BTextField) {
			edit((BTextField) node);
		} else {
			MenuNode before = level;
			level.childChosen(level.current);
			node.fireSelected();
			// a node with children is entered unless its listeners went elsewhere
			if (node.getChildCount() > 0 && level == before) jumpTo(node);
		}
	}

	private void back() {
		if (level.getParent() != null) jumpTo(level.getParent());
		else if (parent != null) close();
		else Context.getPlayer().beep();
	}

	/**
	 * Starts writing into field, which is spoken.
	 */
	void edit(BTextField field) {
		editing = field;
		State.state = 1;
		// a number or capital sign written into another field does not carry over
		Context.getBrailleProcessor().process((short) 0);
		field.speak();
	}

	private void stopEditing() {
		if (editing == null) return;
		editing = null;
		State.state = 0;
	}

	/**
	 * Speaks the item under the cursor, or the node if it is empty.
	 */
	private void announce() {
		if (muteNextMenuDescription) {
			muteNextMenuDescription = false;
			return;
		}
		if (level.size() == 0) {
			Context.getTTSEngine().say(level.text());
			return;
		}
		if (level.current >= level.size()) level.current = 0;
		if (level instanceof BList) {
			Context.getTTSEngine().say(level.textOf(level.current));
			return;
		}
		MenuNode node = level.getChild(level.current);
		if (node.audioFile != null && node.audioFile.length() > 0 && Context.getPlayer().play(node.audioFile)) return;
		if (node instanceof BTextField) ((BTextField) node).speak();
		else Context.getTTSEngine().say(node.text());
	}
}
