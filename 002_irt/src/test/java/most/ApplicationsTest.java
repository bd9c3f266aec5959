/*
 * Opens each application from the PC profile's menu and drives it with PCProfileTest's key, click,
 * type and write helpers. It then checks what is spoken and what files are left in the working
 * folder. All tests share one running profile, and open, moveTo and home assume the cursor starts
 * on "Programok", so each test ends by calling home(). The next() method takes exactly the oldest
 * utterance, while said() skips ahead to a match, so the two need different care when mixed.
 */
package most;

import static most.PCProfileTest.click;
import static most.PCProfileTest.key;
import static most.PCProfileTest.said;
import static most.PCProfileTest.type;
import static most.PCProfileTest.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Properties;

import javax.sound.sampled.AudioSystem;

import most.applications.mplayer.MP3Player;
import most.applications.notepad.NotePad;
import most.applications.telephone.TelePhone;
import most.system.Context;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Each application opened from the PC profile's menu (PRG, and CALC at the top), driven by its
 * keys and braille buttons: what it says and the files it leaves in the working folder.
 */
class ApplicationsTest {
	private static final String DOTS = " a1 b12 c14 d145 e15 f124 g1245 h125 i24 j245 l123 n1345 o135 r1235 s234 v1236 z126 .3 :25";

	@BeforeAll
	static void start() throws Exception {
		File documents = new File("documents");
		// Paths are deleted in reverse order so that a folder's files go before the folder,
		// because File.delete cannot remove a folder that still has files in it.
		if (documents.exists()) Files.walk(documents.toPath()).sorted(Comparator.reverseOrder()).map(p -> p.toFile()).forEach(File::delete);
		// These files hold the notepad's saved text and the alarm and phone settings. Removing
		// them means the contents checked later come from this run only.
		new File("level.txt").delete();
		new File("most.applications.alarm.Alarm.properties").delete();
		new File("phone.properties").delete();
		PCProfileTest.start();
		said("Programok");
	}

	@Test
	void clockSpeaksTheTimeAndTheDate() {
		open("Óra");
		// A single utterance must hold both the time and the date.
		assertTrue(next().matches("Az idő \\d+:\\d\\d\\. A mai dátum \\d{4}\\. .+ \\d+\\."));
		home();
	}

	@Test
	void alarmRingsAtTheTimeWritten() throws Exception {
		open("Ébresztőóra");
		said("Ébresztés ideje");
		type('\n');
		said("Ébresztés ideje");
		// The current time is cut to a whole second and 4 s are added. For example, 10:00:07.6
		// gives 10:00:11. The time is written without a leading zero on the hour (H) but confirmed
		// with two digits (HH).
		Date at = new Date(System.currentTimeMillis() / 1000 * 1000 + 4000);
		String time = new SimpleDateFormat("HH:mm:ss").format(at);
		writeText(new SimpleDateFormat("H:mm:ss").format(at));
		type('\n');
		said("Ébresztés beállítva: " + time + ".");
		Properties settings = new Properties();
		try (InputStream in = new FileInputStream("most.applications.alarm.Alarm.properties")) {
			settings.load(in);
		}
		assertEquals(time, settings.getProperty("alarm"));
		// This said() waits up to 5 s for the alarm to ring, and the next line shows that it did
		// not ring before the time that was set.
		said("Ébresztő! Az idő " + new SimpleDateFormat("H:mm").format(at) + ".");
		assertTrue(System.currentTimeMillis() >= at.getTime());
		home();
	}

	@Test
	void addressBookAddsFindsAndReadsAnEntry() throws Exception {
		open("Névjegyzék");
		said("Új névjegy");
		key(KeyEvent.VK_RIGHT);
		writeField("Név", "anna");
		key(KeyEvent.VK_DOWN);
		writeField("Telefonszám", "0612");
		key(KeyEvent.VK_DOWN);
		said("E-mail cím");
		key(KeyEvent.VK_DOWN);
		said("Mentés");
		type('\n');
		said("Névjegy mentve: anna.");
		// A saved entry is the name, a tab, the phone number, a tab, the empty e-mail field and a
		// newline.
		assertEquals("anna\t0612\t\n", read("documents/nevjegyzek.txt"));
		key(KeyEvent.VK_LEFT);
		said("Új névjegy");
		key(KeyEvent.VK_DOWN);
		// The search matches part of a name, so "nn" finds "anna".
		writeField("Keresés", "nn");
		said("anna, telefon: 0612, e-mail: ");
		home();
	}

	@Test
	void notepadSavesTheTextAndOpensIt() throws Exception {
		open("Szövegszerkesztő");
		writeField("Szöveg", "ba");
		key(KeyEvent.VK_DOWN);
		said("Mentés");
		type('\n');
		said("Fájlnév");
		writeText("level");
		type('\n');
		said("Mentve: level.txt.");
		// The notepad saves into the working folder, not into documents/.
		assertEquals("ba", read("level.txt"));
		key(KeyEvent.VK_DOWN);
		said("Megnyitás");
		key(KeyEvent.VK_DOWN);
		said("Új dokumentum");
		type('\n');
		said("Új dokumentum.");
		key(KeyEvent.VK_UP);
		said("Megnyitás");
		type('\n');
		said("level.txt");
		type('\n');
		said("Megnyitott fájl: level.txt.");
		assertEquals("level.txt", ((NotePad) Context.getFrameContainer().getActiveFrame()).getCurrentFileName());
		home();
	}

	@Test
	void testClientSpeaksATestSentence() {
		open("tesztelés");
		said("Beszéd próba");
		type('\n');
		said("Árvíztűrő tükörfúrógép.");
		home();
	}

	@Test
	void agendaSavesAnAppointmentAndListsIt() throws Exception {
		open("Határidőnapló");
		said("Új bejegyzés");
		key(KeyEvent.VK_RIGHT);
		writeField("Időpont", "2030.1.2.10:30");
		key(KeyEvent.VK_DOWN);
		writeField("Leírás", "fogorvos");
		key(KeyEvent.VK_DOWN);
		said("Mentés");
		type('\n');
		said("Bejegyzés mentve: 2030.01.02 10:30, fogorvos.");
		assertEquals("2030.01.02 10:30\tfogorvos\n", read("documents/hataridonaplo.txt"));
		key(KeyEvent.VK_LEFT);
		said("Új bejegyzés");
		key(KeyEvent.VK_DOWN);
		said("Bejegyzések");
		type('\n');
		said("2030.01.02 10:30, fogorvos");
		home();
	}

	@Test
	void dictaphoneRecordsAMemoAndPlaysIt() throws Exception {
		open("Diktafon.");
		said("Hangfelvétel");
		type('\n');
		said("Új felvétel");
		type('\n');
		said("Felvétel 1 indul.");
		Thread.sleep(1000);
		key(KeyEvent.VK_UP);
		said("Leállítás");
		type('\n');
		said("Felvétel kész.");
		File memo = new File("documents/felvetelek/felvetel1.wav");
		// The recording lasted about one second, and at least 4000 frames must reach the wav file.
		assertTrue(AudioSystem.getAudioFileFormat(memo).getFrameLength() >= 4000);
		key(KeyEvent.VK_LEFT);
		said("Hangfelvétel");
		key(KeyEvent.VK_DOWN);
		said("Felvételek meghallgatása");
		type('\n');
		said("Felvétel választása");
		type('\n');
		said("felvetel1.wav");
		type('\n');
		said("Magnó: felvetel1.wav, lejátszás.");
		// After playback starts, the player's status must be 1.
		assertEquals(1, MP3Player.getInstance().getStatus());
		home();
	}

	@Test
	void telephoneDialsFromItsKeypadAndReadsTheMessages() {
		Context.getPhone().setSignalStrength(30000);
		Context.getPhone().receiveMessage("0611", "szia");
		assertEquals(1, TelePhone.instance.getUnreadSMSNumber());
		open("Telefon");
		said("Hívás");
		assertEquals(6, State.state);
		// By the mapping in pad, button 0 enters digit 1 and button 4 enters digit 2.
		click(0);
		said("1");
		click(4);
		said("2");
		type('\n');
		said("Hívás: 1 2.");
		key(KeyEvent.VK_DOWN);
		said("Hívás vége");
		key(KeyEvent.VK_DOWN);
		said("Üzenetek");
		type('\n');
		said("1 olvasatlan üzenet. ");
		said("0611: szia");
		assertEquals(0, TelePhone.instance.getUnreadSMSNumber());
		home();
		assertEquals(0, State.state);
	}

	@Test
	void eMailSendsTheMessageWrittenToTheOutbox() throws Exception {
		open("E-mail");
		writeField("Címzett", "bea");
		key(KeyEvent.VK_DOWN);
		said("Tárgy");
		key(KeyEvent.VK_DOWN);
		writeField("Szöveg", "szia");
		key(KeyEvent.VK_DOWN);
		said("Küldés");
		type('\n');
		said("Levél elküldve.");
		String mail = read("documents/outbox/1.eml");
		assertTrue(mail.startsWith("To: bea\nSubject: \n"));
		assertTrue(mail.endsWith("\n\nszia\n"));
		home();
	}

	@Test
	void calculatorSpeaksTheValueOfTheExpression() {
		// "Számológép" is on the top menu, one Down below "Programok", so it is reached without
		// open().
		key(KeyEvent.VK_DOWN);
		moveTo("Számológép");
		key(KeyEvent.VK_RIGHT);
		said("plusz");
		assertEquals(7, State.state);
		pad("2");
		type('\n');
		said("plusz");
		pad("3");
		key(KeyEvent.VK_DOWN);
		key(KeyEvent.VK_DOWN);
		said("szorozva");
		type('\n');
		said("szorozva");
		pad("4");
		key(KeyEvent.VK_DOWN);
		key(KeyEvent.VK_DOWN);
		said("egyenlő");
		type('\n');
		// 2 plus 3 times 4 is said as 14, not 20, so the multiplication is done first.
		said("2 plusz 3 szorozva 4 egyenlő 14");
		key(KeyEvent.VK_LEFT);
		moveTo("Programok");
		assertEquals(0, State.state);
	}

	/**
	 * From the top menu, opens the item of PRG said as item.
	 */
	private static void open(String item) {
		// This assumes the cursor is on "Programok". Right enters its list, moveTo finds the item,
		// and Right opens it.
		key(KeyEvent.VK_RIGHT);
		moveTo(item);
		key(KeyEvent.VK_RIGHT);
	}

	/**
	 * Moves down the menu, whose item under the cursor was just said, to the item said as item.
	 */
	static void moveTo(String item) {
		// At most 12 items are tried. Each try consumes one utterance, so this relies on every
		// Down saying exactly one thing.
		for (int i = 0; i < 12; i++) {
			if (next().equals(item)) return;
			key(KeyEvent.VK_DOWN);
		}
		fail("no item " + item);
	}

	/**
	 * Back, frame by frame, to the top menu.
	 */
	private static void home() {
		// Each Left consumes one utterance, and the loop stops as soon as that utterance is the
		// top item, or fails after 8 tries.
		for (int i = 0; i < 8; i++) {
			key(KeyEvent.VK_LEFT);
			if (next().equals("Programok")) return;
		}
		fail("not back at the top");
	}

	/**
	 * Starts writing into the field under the cursor, said as field, writes text and ends it.
	 */
	private static void writeField(String field, String text) {
		// Enter on a field starts writing and the field name is spoken again, and the second Enter
		// ends the writing.
		said(field);
		type('\n');
		said(field);
		writeText(text);
		type('\n');
	}

	/**
	 * Writes letters and digits (after the number sign) in braille, each echoed.
	 */
	private static void writeText(String text) {
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (Character.isDigit(c)) {
				// The number sign (dots 3 4 5 6) goes only before the first digit of a run. For
				// example, "0612" gets one sign, while in "9:05" the colon breaks the run and "05"
				// gets a new sign.
				if (i == 0 || !Character.isDigit(text.charAt(i - 1))) write(3, 4, 5, 6);
				// Digits are written as the letters j and a to i, so '0' becomes 'j' and '6'
				// becomes 'f'. The echo is still checked against the digit itself.
				c = "jabcdefghi".charAt(c - '0');
			}
			// The lookup finds the space and the character, skips those two, and reads the dot
			// digits that follow.
			String cell = DOTS.substring(DOTS.indexOf(" " + c) + 2);
			int[] dots = new int[cell.indexOf(' ') < 0 ? cell.length() : cell.indexOf(' ')];
			for (int k = 0; k < dots.length; k++) dots[k] = cell.charAt(k) - '0';
			write(dots);
			said(String.valueOf(text.charAt(i)));
		}
	}

	/**
	 * Presses the keys of the number pad: 1 2 3, 4 5 6, 7 8 9, then a key, 0 and a key.
	 */
	private static void pad(String keys) {
		for (int i = 0; i < keys.length(); i++) {
			// Keys are placed in a 4-row grid by column, so the button is column*4+row. '0' is
			// moved from index 9 to 10, which places it in the last row between two other keys.
			// For example, '2' gives 1%3*4+1/3 = 4 and '0' gives 10%3*4+10/3 = 7.
			int p = "1234567890".indexOf(keys.charAt(i));
			p = p == 9 ? 10 : p;
			click(p % 3 * 4 + p / 3);
			said(keys.substring(i, i + 1));
		}
	}

	/**
	 * The next thing said.
	 */
	static String next() {
		// The list is polled every 20 ms for up to 5 s. The oldest entry is taken under the lock
		// on the list, because the list is also filled from the output stream. Since fail throws,
		// the null return is never reached.
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			synchronized (PCProfileTest.said) {
				if (!PCProfileTest.said.isEmpty()) return PCProfileTest.said.remove(0);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException ex) {
				fail(ex);
			}
		}
		fail("nothing said");
		return null;
	}

	private static String read(String file) throws Exception {
		// Files are read as UTF-8, the same charset the captured speech is decoded with.
		return new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8);
	}
}
