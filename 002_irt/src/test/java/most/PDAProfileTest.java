/*
 * Starts the PDA profile through Main with a log4j appender on TTSEngine's logger, which collects
 * every "ttsengine say: " message as spoken text. The tests run in the given order on one shared
 * profile. Each one starts from the menu position where the previous one stopped, and several
 * depend on earlier state: the volume of 2, the battery level of 20 and the keyboard settings.
 * key() presses and releases each code with a pause, said() waits for an utterance starting with
 * the given text, and waitFor() polls a condition for up to 5 s. restart() builds the root screen
 * again so that settings saved to files can be seen being restored.
 */
package most;

import static java.awt.event.KeyEvent.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.ibm.ive.ui.hardkeys.HardKeys;

import hu.lanlerex.irt.most.pda.MainApplicationFactory;
import hu.lanlerex.irt.most.pda.PDAFrameContainer;
import hu.lanlerex.irt.most.tts.TTSEngine;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import most.applications.mplayer.Recorder_UI;
import most.pda.power.PocketPCPowerManagement;
import most.pda.power.PowerEvent;
import most.pda.power.TransitionEvent;
import most.pda.sound.PDASoundManager;
import most.system.Context;
import most.ui.BFrame;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The PDA profile as most.Main starts it from resources.PDAProfile (it needs a display), on the
 * stand-ins of the handheld: keys go to the window's listeners, hard keys to HardKeys, the battery,
 * the charger and the switching on to the power manager. What the speech engine is told to say is
 * read back from its log. "Restarting" makes the root screen anew as the start does.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PDAProfileTest {
	/**
	 * The appender adds to this list from whatever thread logs, so every access locks on the list
	 * itself.
	 */
	private static final List<String> said = new ArrayList<String>();
	private static final PocketPCPowerManagement power = PocketPCPowerManagement.instance;
	/**
	 * Test 7 replaces this with the second container's canvas, so any keys and clicks after that
	 * go there.
	 */
	private static Component canvas;

	@BeforeAll
	static void start() throws Exception {
		// Removing the saved PDA, power and phone settings makes the run start from defaults. Test
		// 2 relies on this when it compares the whole settings file.
		for (String f : new String[] {"hu.lanlerex.irt.most.pda.PDA.properties", "power.properties", "phone.properties"}) new File(f).delete();
		Logger log = Logger.getLogger(TTSEngine.class);
		// DEBUG lets the say messages through, and turning off additivity keeps them out of the
		// parent loggers' appenders.
		log.setLevel(Level.DEBUG);
		log.setAdditivity(false);
		log.addAppender(new AppenderSkeleton() {
			protected void append(LoggingEvent e) {
				String s = e.getRenderedMessage();
				if (s.startsWith("ttsengine say: ")) synchronized (said) {
					// 15 is the length of the "ttsengine say: " prefix that is cut off here.
					said.add(s.substring(15).trim());
				}
			}

			public void close() {
			}

			public boolean requiresLayout() {
				return false;
			}
		});
		Main.main(new String[] {"resources.PDAProfile"});
		canvas = Context.getFrameContainer().getFrame().getComponent(0);
		said("Programok");
	}

	@Test
	@Order(1)
	void rootMenuOpensEachApplicationAndTheAbout() {
		key(VK_RIGHT);
		// For each application, the active frame is noted and Right opens the app, and the test
		// waits until a different frame is active. Left then brings back the menu, which says the
		// item again, and Down moves to the next item.
		for (String app : new String[] {"Óra", "Ébresztőóra", "Névjegyzék", "Szövegszerkesztő", "Diktafon", "Számológép", "Telefon", "E-mail"}) {
			said(app);
			BFrame pda = Context.getFrameContainer().getActiveFrame();
			key(VK_RIGHT);
			// The check is that the active frame changes, not what the application says.
			waitFor(() -> Context.getFrameContainer().getActiveFrame() != pda, app);
			key(VK_LEFT);
			said(app);
			key(VK_DOWN);
		}
		key(VK_LEFT, VK_DOWN, VK_RIGHT, VK_UP, VK_RIGHT, VK_RIGHT);
		said("Mégsem");
		said("Kilépés, Mégsem");
		key(VK_DOWN, VK_LEFT, VK_DOWN, VK_RIGHT, VK_RIGHT);
		said("Mobil segítőtárs program, 1.0 verzió. A programot a Példa Egyetem, a Minta Osztály és a Minta Kft. konzorciuma készítette.");
		key(VK_LEFT, VK_DOWN);
		said("Egyéb programok");
		key(VK_DOWN);
		said("Programok");
	}

	@Test
	@Order(2)
	void settingsAreSpokenSavedAndRestored() throws Exception {
		// written together, the charger is plugged in before the low battery would be warned of
		Files.write(new File("power.properties").toPath(), "battery=15\nac=true\n".getBytes(StandardCharsets.UTF_8));
		// The power manager picks up the written file. Waiting for power status 1 makes sure it
		// was read before the check for a warning.
		waitFor(() -> power.getPowerStatus() == 1, "the charger");
		synchronized (said) { assertFalse(said.toString().contains("lemerül")); }
		key(VK_DOWN, VK_RIGHT, VK_DOWN, VK_RIGHT, VK_UP, VK_UP, VK_UP);
		said("Kettes hangerő");
		key(VK_RIGHT, VK_LEFT, VK_DOWN, VK_RIGHT);
		said("Hálózati tápellátás, töltöttség 15 százalék.");
		key(VK_DOWN, VK_RIGHT, VK_RIGHT, VK_UP, VK_RIGHT);
		waitFor(() -> State.state == 1, "writing");
		write(3, 4, 5, 6);
		write(1, 4, 5);
		write(1, 2, 5);
		write(2, 4, 5);
		said("0");
		key(VK_ENTER);
		said("Automatikus kikapcsolás 480 perc után.");
		key(VK_LEFT, VK_DOWN, VK_RIGHT, VK_UP, VK_RIGHT);
		said("Beállítva.");
		key(VK_LEFT, VK_LEFT, VK_DOWN, VK_RIGHT, VK_RIGHT, VK_DOWN, VK_RIGHT);
		said("Beállítva.");
		key(VK_LEFT, VK_UP, VK_RIGHT, VK_DOWN, VK_RIGHT);
		said("Karakter visszhang: beszédszintetizátor.");
		// The TreeMap sorts the keys, so the string is in a fixed order whatever order the
		// Properties hashing gives.
		assertEquals("{offTime=480, timeoutSuspended=false, ttsEcho=true, ttsSpeed=5, volumeLevel=2}", new TreeMap<Object, Object>(settings()).toString());

		// The volume and the echo are changed away from their saved values, so the values after
		// restart can only have come from the file.
		PDASoundManager.getInstance().setVolume(5);
		Context.ttsEcho = false;
		restart();
		assertEquals(2, PDASoundManager.getInstance().getVolume());
		assertEquals(480, Context.offTime);
		assertEquals(false, PDAFrameContainer.instance.poweroffSuspended);
		assertEquals(5, Context.getTTSEngine().getSpeed());
		assertTrue(Context.ttsEcho);
		key(VK_DOWN, VK_RIGHT, VK_DOWN, VK_DOWN, VK_DOWN, VK_RIGHT);
		said("Kikapcsolási idő, Saját beállítás, 480 perc után");
		key(VK_LEFT, VK_UP, VK_UP, VK_UP, VK_LEFT, VK_UP);
		said("Programok");
	}

	@Test
	@Order(3)
	void keyboardSettingsAreSavedAndTheKeyboardStartsInThem() throws Exception {
		key(VK_DOWN, VK_RIGHT, VK_RIGHT, VK_RIGHT, VK_DOWN, VK_RIGHT);
		said("Rövidírás bekapcsolva.");
		key(VK_LEFT, VK_DOWN, VK_RIGHT, VK_DOWN, VK_RIGHT);
		said("Tükrözés bekapcsolva.");
		key(VK_LEFT, VK_DOWN, VK_RIGHT, VK_DOWN, VK_RIGHT);
		said("Jóváhagyó gomboszlop a jobb szélen");
		Properties p = settings();
		// The three keyboard settings saved above must all be stored as true.
		assertEquals("true true true", p.get("shortWriting") + " " + p.get("mirrored") + " " + p.get("split"));

		// Short writing and the layout are reset before the restart, so the values checked
		// afterwards were loaded from the saved settings.
		Context.shortWriting = false;
		Context.getBrailleKeyboard().setLayout(1);
		restart();
		assertTrue(Context.shortWriting);
		// The restored layout must be 7: bit 1 plus bits 2 and 4.
		assertEquals(1 | 2 | 4, Context.getBrailleKeyboard().getLayout());
	}

	@Test
	@Order(4)
	void enterHeldRecordsAQuickMemoThatAKeyEnds() {
		// The memo number is read before recording, because the spoken text and the file name both
		// use it.
		int n = Recorder_UI.getNextMemonum();
		// press() without release() keeps Enter held down, and holding it starts a quick memo.
		press(VK_ENTER);
		said("Felvétel " + n + " indul.");
		waitFor(() -> Recorder_UI.isMemorecStarted(), "the memo");
		// Down is pressed while Enter is still held, and that ends the memo. Only after that are
		// both keys released.
		press(VK_DOWN);
		said("Felvétel kész.");
		release(VK_DOWN);
		release(VK_ENTER);
		assertTrue(new File(Recorder_UI.getSavedir(), "felvetel" + n + ".wav").exists());
	}

	@Test
	@Order(5)
	void theLowBatteryWarningTheIdlePowerOffAndTheSummaryOnWake() {
		// The charger is unplugged at 20 %, so the low-battery warning must now be spoken, unlike
		// at 15 % with the charger in test 2.
		power.setAC(false);
		power.setBatteryLevel(20);
		said("Az akkumulátor hamarosan lemerül!");
		List<PowerEvent> events = new CopyOnWriteArrayList<PowerEvent>();
		power.addListener(events::add);
		// offTime 1 means the idle power-off is due after one minute.
		Context.offTime = 1;
		// The power-off thread is found by the end of its class name. Inside waitFor it is
		// interrupted again on each poll until a TransitionEvent with state 5 has been received.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().endsWith("PDAFrameContainer$Poweroff")) {
				// an interrupt ends the thread's minute at once
				waitFor(() -> {
					t.interrupt();
					return events.stream().anyMatch(e -> e instanceof TransitionEvent && ((TransitionEvent) e).getState() == 5);
				}, "the power-off");
			}
		}
		// offTime 0 is set before switching on again so the device does not power off a second
		// time. The call that arrives while it is off must then be reported as missed.
		Context.offTime = 0;
		Context.getPhone().receiveCall("0612345");
		power.setOn(true);
		said("1 nem fogadott hívás.");
		said("Főmenü");
	}

	@Test
	@Order(6)
	void theSoundPlayersTestPlaysOnTheSoundDevice() throws Exception {
		// PDASoundPlayer runs in a separate JVM with the native agent from dlls/ and the test's
		// class path. Its error stream is merged into its output.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-agentpath:dlls/libttscomm.so",
				"-cp", System.getProperty("java.class.path"), "hu.lanlerex.irt.most.pda.PDASoundPlayer").redirectErrorStream(true).start();
		// The output is read fully before waitFor, so the child cannot block on a full pipe while
		// the test waits for it to exit.
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, p.waitFor());
		// The child must exit with 0 and print exactly 50 identical play lines and nothing else.
		assertEquals("[sound] play \\most2\\sounds\\negyszog.wav\n".repeat(50), out);
	}

	@Test
	@Order(7)
	void hardKeysAndArrowsInBothLayouts() throws Exception {
		Context.getPhone().setSignalStrength(32768);
		// The first press of 195 says the signal, and the second says the battery. 196 and 197
		// change the volume from the 2 set in test 2, and 198 says the time.
		HardKeys.getInstance().press(195);
		said("Térerő:");
		said("50 százalék.");
		HardKeys.getInstance().press(195);
		said("Akkumulátoros üzem, töltöttség 20 százalék.");
		HardKeys.getInstance().press(196);
		said("Egyes hangerő");
		HardKeys.getInstance().press(196);
		HardKeys.getInstance().press(197);
		said("Kettes hangerő");
		HardKeys.getInstance().press(198);
		said("Az idő");
		key(VK_DOWN);
		said("Segítség");

		// the iPAQ's keys: F1 says the signal, the time, the date and the battery in turn, Enter is F1
		BFrame pda = Context.getFrameContainer().getActiveFrame();
		// A second container is made with both flags true, and the same frame is set as its main
		// and active frame. Its canvas then receives the keys that follow.
		PDAFrameContainer ipaq = new PDAFrameContainer(240, 320, true, true);
		ipaq.setMainApplication(pda);
		ipaq.setActiveFrame(pda);
		canvas = ipaq.getFrame().getComponent(0);
		// Each F1 press says the next item in this order: the signal, the time, the date and the
		// battery.
		for (String s : new String[] {"50 százalék.", "Az idő", "A mai dátum", "Akkumulátoros üzem, töltöttség 20 százalék."}) {
			key(VK_F1);
			said(s);
		}
		key(VK_ENTER);
		said("A programról");
	}

	/**
	 * Makes the root screen anew from the saved settings, as the start does.
	 */
	private static void restart() {
		// A new root frame is built with the default locale and opened as the main application,
		// just as at start. It reads the saved settings again, and the menu speaks "Programok".
		BFrame pda = new MainApplicationFactory().createBFrame(Locale.getDefault());
		Context.getFrameContainer().setMainApplication(pda);
		pda.open();
		said("Programok");
	}

	private static Properties settings() throws Exception {
		Properties p = new Properties();
		// This file is the one that the settings menus write.
		try (InputStream in = new FileInputStream("hu.lanlerex.irt.most.pda.PDA.properties")) {
			p.load(in);
		}
		return p;
	}

	private static void write(int... dots) {
		// Dots 1 to 3 are on buttons 4 to 6 and dots 4 to 6 are on buttons 8 to 10, and button 0
		// ends the cell. For example, write(1, 2, 5) clicks 4, 5, 9 and then 0.
		for (int dot : dots) click(dot <= 3 ? dot + 3 : dot + 4);
		click(0);
	}

	private static void click(int button) {
		// The press is sent to the center of the button's bounds, directly to the canvas's
		// listeners rather than through the event queue.
		Rectangle r = Context.getBrailleKeyboard().getButtons()[button].getBounds();
		MouseEvent e = new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
				r.x + r.width / 2, r.y + r.height / 2, 1, false);
		for (MouseListener l : canvas.getMouseListeners()) l.mousePressed(e);
	}

	/**
	 * Presses and releases each key, waiting a little for what it says.
	 */
	private static void key(int... codes) {
		for (int code : codes) {
			press(code);
			release(code);
			// The 150 ms pause gives each key's speech time to arrive before the next key is
			// pressed.
			sleep(150);
		}
	}

	private static void press(int code) {
		KeyEvent e = new KeyEvent(canvas, KEY_PRESSED, System.currentTimeMillis(), 0, code, CHAR_UNDEFINED);
		for (KeyListener l : canvas.getKeyListeners()) l.keyPressed(e);
	}

	private static void release(int code) {
		KeyEvent e = new KeyEvent(canvas, KEY_RELEASED, System.currentTimeMillis(), 0, code, CHAR_UNDEFINED);
		for (KeyListener l : canvas.getKeyListeners()) l.keyReleased(e);
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException ex) {
			fail(ex);
		}
	}

	private static void waitFor(java.util.function.BooleanSupplier condition, String what) {
		// The condition is checked before each 50 ms sleep, so a condition that is already true
		// returns at once. The test fails once 5 s have passed without the condition becoming
		// true.
		for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean(); sleep(50)) {
			if (System.currentTimeMillis() > end) fail("waited in vain for " + what);
		}
	}

	/**
	 * Waits until text (or a text starting with it) is said, and forgets what was said up to it.
	 */
	private static void said(String text) {
		String what;
		synchronized (said) {
			// The message is built before the wait, so a failure lists what had been said when the
			// wait began.
			what = "'" + text + "' to be said, said: " + said;
		}
		waitFor(() -> {
			synchronized (said) {
				for (int i = 0; i < said.size(); i++) {
					// A prefix is enough to match, so "Az idő" matches the whole sentence about
					// the time.
					if (said.get(i).startsWith(text)) {
						// Everything up to and including the match is removed, so the same text
						// must be spoken again to match a second time.
						said.subList(0, i + 1).clear();
						return true;
					}
				}
				return false;
			}
		}, what);
	}
}
