package most;

import static most.ApplicationsTest.moveTo;
import static most.ApplicationsTest.next;
import static most.PCProfileTest.key;
import static most.PCProfileTest.said;
import static most.PCProfileTest.type;
import static most.PCProfileTest.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import most.library.LibraryServer;
import most.system.Context;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The plugins as the PC profile's PluginManager loads them from the jars the build puts in
 * plugins/, opened from the PLUGINS menu: the e-library plugin searching the catalog shipped
 * beside them and downloading from the stand-in server at the address of its setting, and the
 * log plugin.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PluginsTest {
	private static final String LOGS = "Logfájl kezelő, MOST log fájlok kezelése";
	private static final String TEXT = "Tüzesen süt le a nyári nap sugára.\n";
	private static final File DOWNLOADED = new File("documents/Petőfi Sándor - János vitéz/János vitéz.txt");
	private static final File SAVED = new File("documents/mentett_logok");
	/**
	 * The e-library plugin's item, as the menu says it.
	 */
	private static String library;

	@BeforeAll
	static void start() throws Exception {
		for (File dir : new File[] {SAVED, DOWNLOADED.getParentFile()}) {
			File[] files = dir.listFiles();
			if (files != null) for (File f : files) f.delete();
		}
		new File("log").mkdirs();
		Files.write(new File("log/test.log").toPath(), "kept out\n".getBytes(StandardCharsets.UTF_8));
		// the library's server, at the address of the plugin's setting, serves the zip of the
		// catalog's file petofi/janos_vitez.zip
		File folder = new File("library");
		new File(folder, "petofi").mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder, "petofi/janos_vitez.zip")))) {
			zip.putNextEntry(new ZipEntry("janos_vitez.txt"));
			zip.write(TEXT.getBytes(StandardCharsets.UTF_8));
		}
		Properties settings = new Properties();
		try (InputStream in = new FileInputStream("hu.lanlerex.irt.plugins.mek.MEKClient.properties")) {
			settings.load(in);
		}
		LibraryServer.main(new String[] {String.valueOf(new URL(settings.getProperty("mekURL")).getPort()), folder.getPath()});
		PCProfileTest.start();
		said("Programok");
	}

	@Test
	@Order(1)
	void thePluginMenuListsEachPluginByNameAndOpensIt() {
		key(KeyEvent.VK_UP);
		said("Plugin");
		key(KeyEvent.VK_RIGHT);
		String first = next();
		key(KeyEvent.VK_DOWN);
		String second = next();
		assertTrue(first.equals(LOGS) != second.equals(LOGS));
		library = first.equals(LOGS) ? second : first;
		if (second.equals(LOGS)) key(KeyEvent.VK_UP);
		key(KeyEvent.VK_RIGHT);
		said("Keresési paraméterek megadása.");
		home(1, library);
	}

	@Test
	@Order(2)
	void theSearchSaysTheHitsOfTheCatalogOrThatThereAreNone() {
		open(false);
		said("Keresési paraméterek megadása.");
		// with a phone that is off, its GPRS can't come up: the search stops where it is
		Context.getPhone().setPowered(false);
		searchTitle("x", new int[] {1, 3, 4, 6});
		said("Keresés megkezdődött.");
		key(KeyEvent.VK_DOWN);
		assertEquals("Szerző.", next());
		Context.getPhone().setPowered(true);
		key(KeyEvent.VK_UP);
		said("Keresés indítása.");
		type('\n');
		said("Nincs találat!");
		key(KeyEvent.VK_LEFT);
		said("Keresési paraméterek megadása.");
		searchTitle("vit", new int[] {1, 2, 3, 6}, new int[] {2, 4}, new int[] {2, 3, 4, 5});
		said("1 találat.");
		said("János vitéz szerző: Petőfi Sándor.");
		type('\n');
		said("Fájl mérete: 40Kb.");
		key(KeyEvent.VK_DOWN);
		said("Letöltéshez szükséges idő: 24 másodperc.");
	}

	@Test
	@Order(3)
	void theHitIsDownloadedFromTheLibraryAndUnzippedIntoTheDocumentFolder() throws Exception {
		key(KeyEvent.VK_DOWN);
		said("Letöltés indítása.");
		type('\n');
		said("Letöltés befejezve.");
		try (InputStream in = new FileInputStream(DOWNLOADED)) {
			assertEquals(TEXT, new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		home(4, library);
	}

	@Test
	@Order(4)
	void aDownloadWhoseFileTheLibraryHasNotSaysSo() throws Exception {
		open(false);
		said("Keresési paraméterek megadása.");
		searchTitle("vit", new int[] {1, 2, 3, 6}, new int[] {2, 4}, new int[] {2, 3, 4, 5});
		said("János vitéz szerző: Petőfi Sándor.");
		Files.delete(new File("library/petofi/janos_vitez.zip").toPath());
		type('\n');
		said("Fájl mérete: 40Kb.");
		key(KeyEvent.VK_DOWN);
		key(KeyEvent.VK_DOWN);
		said("Letöltés indítása.");
		type('\n');
		said("Hiba a letöltés közben!");
		home(4, library);
	}

	@Test
	@Order(5)
	void theLogsAreSavedMailedAndTheSavedOnesDeleted() throws Exception {
		open(true);
		said("Aktuális logfájl mentése.");
		type('\n');
		said("Másolás befejezve!");
		String[] saved = SAVED.list();
		assertEquals(1, saved.length);
		assertTrue(saved[0].matches("most\\.log-\\d\\d_\\d\\d_\\d\\d\\.\\d\\d_\\d\\d_\\d\\d\\.txt"), saved[0]);
		key(KeyEvent.VK_DOWN);
		key(KeyEvent.VK_DOWN);
		said("Aktuális logfájl küldése e-mailben.");
		type('\n');
		said("Címzett: log files");
		key(KeyEvent.VK_DOWN);
		key(KeyEvent.VK_DOWN);
		said("Küldés");
		String[] sent = new File("documents/outbox").list();
		type('\n');
		said("Levél elküldve.");
		String mail = new String(Files.readAllBytes(new File("documents/outbox/" + (sent == null ? 1 : sent.length + 1) + ".eml").toPath()), StandardCharsets.UTF_8);
		assertTrue(mail.contains("\n-------- most.log --------\n"));
		assertFalse(mail.contains("test.log"));
		key(KeyEvent.VK_LEFT);
		key(KeyEvent.VK_UP);
		said("Mentett logfájlok törlése., mégsem.");
		type('\n');
		said("mégsem.");
		key(KeyEvent.VK_DOWN);
		type('\n');
		said("Fájlok törölve.");
		said("Mentett logfájlok törlése., mégsem.");
		assertEquals(0, SAVED.list().length);
		home(1, LOGS);
	}

	/**
	 * From the top menu, opens the log plugin (logs) or the other one from PLUGINS.
	 */
	private static void open(boolean logs) {
		key(KeyEvent.VK_UP);
		said("Plugin");
		key(KeyEvent.VK_RIGHT);
		if (next().equals(LOGS) != logs) {
			key(KeyEvent.VK_DOWN);
			next();
		}
		key(KeyEvent.VK_RIGHT);
	}

	/**
	 * Back from a plugin to the top menu: the last of lefts presses of Left closes the plugin, and
	 * the menu says its item.
	 */
	private static void home(int lefts, String item) {
		for (int i = 0; i < lefts; i++) key(KeyEvent.VK_LEFT);
		said(item);
		key(KeyEvent.VK_LEFT);
		said("Plugin");
		key(KeyEvent.VK_DOWN);
		said("Programok");
	}

	/**
	 * Enters the search parameters (the item under the cursor), writes the cells as the title and
	 * starts the search.
	 */
	private static void searchTitle(String title, int[]... cells) {
		type('\n');
		moveTo("Cím.");
		type('\n');
		said("Cím.");
		for (int i = 0; i < cells.length; i++) {
			write(cells[i]);
			said(title.substring(i, i + 1));
		}
		type('\n');
		key(KeyEvent.VK_DOWN);
		said("Keresés indítása.");
		type('\n');
	}
}
