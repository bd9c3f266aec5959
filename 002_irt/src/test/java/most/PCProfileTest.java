package most;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import most.braille.BrailleKeyboard;
import most.system.Context;
import most.ui.BFrame;
import most.ui.BTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The PC profile as most.Main starts it (it needs a display): keys and mouse presses go to the
 * window's listeners, and what the profile's speech (PCTextToSpeech) prints is read back.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PCProfileTest {
	static final List<String> said = new ArrayList<String>();
	private static Component canvas;

	/**
	 * A frame with one text field, opened over the PC menu as an application would be.
	 */
	static class Writing extends BFrame {
		BTextField field;

		Writing() {
			super(Context.getFrameContainer().getActiveFrame(), "írás");
		}

		protected void createMenu() {
			field = new BTextField("TEXT", "Szöveg", context);
			menu.addNode(field);
		}
	}

	@BeforeAll
	static void start() throws Exception {
		start(new String[0]);
	}

	/**
	 * Starts the profile whose settings bundle args names, as most.Main does.
	 */
	static void start(String[] args) throws Exception {
		final PrintStream out = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			private final ByteArrayOutputStream line = new ByteArrayOutputStream();

			public void write(int b) {
				out.write(b);
				if (b != '\n') {
					line.write(b);
					return;
				}
				String s = new String(line.toByteArray(), StandardCharsets.UTF_8);
				boolean saying = s.startsWith("say: '") || s.startsWith("saycomplete (");
				if (saying && (!s.endsWith("'") || s.indexOf('\'') == s.length() - 1)) {
					line.write(b); // the text goes on on the next line
					return;
				}
				line.reset();
				if (saying) {
					synchronized (said) {
						said.add(s.substring(s.indexOf('\'') + 1, s.length() - 1));
					}
				}
			}
		}, true, "UTF-8"));
		Main.main(args);
		canvas = Context.getFrameContainer().getFrame().getComponent(0);
	}

	@Test
	@Order(1)
	void startShowsTheScreenAndSpeaksTheFirstItem() {
		said("Programok");
		assertTrue(Context.getFrameContainer().getFrame().isVisible());
		assertEquals(12, Context.getBrailleKeyboard().getButtons().length);
	}

	@Test
	@Order(2)
	void keysAndBrailleButtonsMoveThroughTheMenus() {
		key(KeyEvent.VK_DOWN);
		said("Beállítások");
		key(KeyEvent.VK_RIGHT);
		said("Nyomógomb beállítás");
		click(2); // space: next
		said("Hangerő");
		click(3); // new line: enter, on the current volume
		said("5ös hangerő");
		click(1); // backspace: back
		said("Hangerő");
		key(KeyEvent.VK_LEFT);
		said("Beállítások");
		key(KeyEvent.VK_UP);
		said("Programok");
		key(KeyEvent.VK_UP);
		said("Plugin");
		key(KeyEvent.VK_DOWN);
		key(KeyEvent.VK_RIGHT);
		said("Óra");
		key(KeyEvent.VK_LEFT);
		said("Programok");
	}

	@Test
	@Order(3)
	void cellsAreDecodedEchoedAndWrittenIntoATextField() {
		Writing w = startWriting();
		write(1, 2);
		said("b");
		write(1);
		said("a");
		click(2); // space: the word is spoken
		said("ba");
		click(1); // backspace
		said(" ");
		click(3); // new line
		said("ba");
		assertEquals("ba\n", w.field.getText());
		stopWriting();
	}

	@Test
	@Order(4)
	void aShortFormIsWrittenOutBeforeItIsSpoken() {
		Writing w = startWriting();
		Context.shortWriting = true;
		try {
			write(1, 2, 5);
			said("h");
			click(2);
			said("hogy");
			assertEquals("hogy ", w.field.getText());
		} finally {
			Context.shortWriting = false;
		}
		stopWriting();
	}

	@Test
	@Order(5)
	void theMirrorBitOfTheLayoutSwapsTheDots() {
		BrailleKeyboard keyboard = Context.getBrailleKeyboard();
		startWriting();
		keyboard.setLayout(keyboard.getLayout() | 2);
		assertEquals(3, keyboard.getLayout());
		click(4); // where dot 1 is, mirrored: dot 4
		click(0);
		said("á");
		keyboard.setLayout(keyboard.getLayout() & ~2);
		click(4);
		click(0);
		said("a");
		stopWriting();
	}

	/**
	 * Opens a Writing frame and starts writing into its field.
	 */
	private static Writing startWriting() {
		Writing w = new Writing();
		w.open();
		said("Szöveg");
		type('\n');
		said("Szöveg");
		assertEquals(1, State.state);
		return w;
	}

	/**
	 * Leaves the field and the frame: back on the PC menu.
	 */
	private static void stopWriting() {
		key(KeyEvent.VK_LEFT);
		said("Programok");
		assertEquals(0, State.state);
	}

	static void write(int... dots) {
		for (int dot : dots) click(dot <= 3 ? dot + 3 : dot + 4);
		click(0);
	}

	static void click(int button) {
		Rectangle r = Context.getBrailleKeyboard().getButtons()[button].getBounds();
		MouseEvent e = new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
				r.x + r.width / 2, r.y + r.height / 2, 1, false);
		for (MouseListener l : canvas.getMouseListeners()) l.mousePressed(e);
	}

	static void key(int code) {
		KeyEvent e = new KeyEvent(canvas, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED);
		for (KeyListener l : canvas.getKeyListeners()) l.keyPressed(e);
	}

	static void type(char c) {
		KeyEvent e = new KeyEvent(canvas, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c);
		for (KeyListener l : canvas.getKeyListeners()) l.keyTyped(e);
	}

	/**
	 * Waits until text is said, and forgets what was said up to it.
	 */
	static void said(String text) {
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			synchronized (said) {
				int i = said.indexOf(text);
				if (i >= 0) {
					said.subList(0, i + 1).clear();
					return;
				}
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException ex) {
				fail(ex);
			}
		}
		fail("not said: '" + text + "', said: " + said);
	}
}
