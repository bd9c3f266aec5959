package most.system;

import java.io.File;
import java.util.ResourceBundle;

import most.FrameContainer;
import most.braille.BrailleKeyboard;
import most.braille.BrailleProcessor;
import most.pda.telephony.Phone;
import most.sound.MP3Player;
import most.sound.SoundPlayer;
import most.swp.ShortWritingProcessor;
import most.tts.TextToSpeech;

import org.apache.log4j.Logger;

/**
 * What the running profile shares: the parts the start created (init) and the settings the
 * screens change.
 */
public class Context {
	/**
	 * Short words are written out on a space; a cell is echoed by speech (true) or by its recorded
	 * sound; a finished word is spoken. Word echo starts on, as on the PDA screen.
	 */
	public static boolean shortWriting, ttsEcho, wordEcho = true;
	public static boolean flipped, ipaqLayout, asus535, playDebugSounds;
	/**
	 * Minutes of idleness before power-off, 0 for never.
	 */
	public static int offTime;
	public static String storageCardPath;
	/**
	 * Times of the key presses, for measuring the keyboard.
	 */
	public static Logger testLogger = Logger.getLogger("test");

	private static FrameContainer frameContainer;
	private static BrailleKeyboard brailleKeyboard;
	private static TextToSpeech tts;
	private static SoundPlayer player;
	private static MP3Player mp3Player;
	private static BrailleProcessor brailleProcessor;
	private static ShortWritingProcessor shortWritingProcessor;
	private static Phone phone;

	/**
	 * The start hands over the parts before it creates the first frame.
	 */
	public static void init(FrameContainer container, BrailleKeyboard keyboard, TextToSpeech textToSpeech,
			SoundPlayer soundPlayer, MP3Player mp3, BrailleProcessor processor, ShortWritingProcessor swp) {
		frameContainer = container;
		brailleKeyboard = keyboard;
		tts = textToSpeech;
		player = soundPlayer;
		mp3Player = mp3;
		brailleProcessor = processor;
		shortWritingProcessor = swp;
	}

	public static FrameContainer getFrameContainer() {
		return frameContainer;
	}

	public static BrailleKeyboard getBrailleKeyboard() {
		return brailleKeyboard;
	}

	public static TextToSpeech getTTSEngine() {
		return tts;
	}

	public static SoundPlayer getPlayer() {
		return player;
	}

	/**
	 * null if the profile has no MP3 player.
	 */
	public static MP3Player getMP3Player() {
		return mp3Player;
	}

	public static BrailleProcessor getBrailleProcessor() {
		return brailleProcessor;
	}

	public static ShortWritingProcessor getShortWritingProcessor() {
		return shortWritingProcessor;
	}

	/**
	 * The folder the applications keep their documents in: most.documentPath of resources.PDA,
	 * "documents" in the working folder if it is not set. It is made if missing.
	 */
	public static String getDocumentPath() {
		ResourceBundle res = ResourceBundle.getBundle("resources.PDA");
		String path = res.containsKey("most.documentPath") ? res.getString("most.documentPath") : "documents";
		new File(path).mkdirs();
		return path;
	}

	/**
	 * The folder for temporary files: the system's.
	 */
	public static File getTempDir() {
		return new File(System.getProperty("java.io.tmpdir"));
	}

	/**
	 * Makes sure the data connection is up before the network is used: where the profile has a
	 * phone (the handheld's), its GPRS is brought up, which fails while the phone is off; without a
	 * phone, this machine's network needs no dialling and is up.
	 */
	public static synchronized boolean ensureConnect() {
		return phone == null || phone.connectGPRS();
	}

	/**
	 * Whether path is on the storage card (under storageCardPath).
	 */
	public static boolean isStorageCard(String path) {
		return storageCardPath != null && path.startsWith(storageCardPath);
	}

	/**
	 * hook runs when the program ends.
	 */
	public static void addShutdownHook(Thread hook) {
		Runtime.getRuntime().addShutdownHook(hook);
	}

	/**
	 * Before the program ends: the speech and the sound stop.
	 */
	public static void shutdown() {
		tts.stop();
		player.stop();
	}

	/**
	 * The handheld's phone, made when first asked for.
	 */
	public static synchronized Phone getPhone() {
		if (phone == null) phone = new Phone();
		return phone;
	}
}
