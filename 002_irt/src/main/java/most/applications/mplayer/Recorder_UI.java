/*
 * A voice memo recorder frame, plus static helpers that the frame container calls for quick memos.
 * Both routes record through Recorder into the felvetelek folder of the document folder. A new
 * memo's number is one more than the highest felvetelN.wav number there. The memorec flag marks a
 * quick memo and is cleared on every stop, so isMemorecStarted is true only while a quick memo is
 * still recording.
 */
package most.applications.mplayer;

import java.io.File;
import java.io.IOException;
import java.util.ResourceBundle;

import most.system.Context;
import most.ui.BFrame;
import most.ui.MenuListener;
import most.ui.MenuNode;

import org.apache.log4j.Logger;

/**
 * The voice recorder: memos felvetel1.wav, felvetel2.wav, ... in the folder felvetelek of the
 * document folder. Its items start a new memo, pause or go on, and stop. The quick memo of the
 * frame container (startNewMemo, stopRecording) records the same way.
 */
public class Recorder_UI extends BFrame implements MenuListener {
	public static Recorder_UI instance;
	private static final Logger logger = Logger.getLogger(Recorder_UI.class);
	private static final ResourceBundle res = ResourceBundle.getBundle("hu.lanlerex.irt.most.pda.pda_locale_res");
	private static boolean memorec;

	public static synchronized Recorder_UI getInstance(BFrame parent) {
		// A null parent keeps any existing frame, so static callers can reach it without a parent.
		if (instance == null || parent != null && !parent.isParentFrameOf(instance)) instance = new Recorder_UI(parent);
		return instance;
	}

	private Recorder_UI(BFrame parent) {
		super(parent, "Hangrögzítő");
	}

	protected void createMenu() {
		String[][] items = {{"REC", "Új felvétel"}, {"PAUSE", "Szünet, folytatás"}, {"STOP", "Leállítás"}};
		addMenuItems(items, this);
	}

	public void itemSelected(Object item) {
		String label = ((MenuNode) item).getLabel();
		if (label.equals("REC")) {
			if (isRecording()) {
				Context.getTTSEngine().say(res.getString(Recorder.getStatus() == 1 ? "hangfelvetel_folyamatban_temp" : "hangfelvetel_pillanatallj_temp"));
			} else if (!isRecdirAvailable()) {
				Context.getTTSEngine().say("A mappa nem elérhető.");
			} else {
				Context.getTTSEngine().say("Felvétel " + getNextMemonum() + " indul.");
				try {
					// Waits for the announcement to finish before recording starts. An interrupt
					// only restores the thread's interrupt flag, and recording still starts.
					Context.getTTSEngine().join();
				} catch (InterruptedException ex) {
					Thread.currentThread().interrupt();
				}
				Recorder.start(new File(getSavedir(), getNextMemoName()));
			}
		} else if (label.equals("PAUSE")) {
			Recorder.pause();
			Context.getTTSEngine().say(Recorder.getStatus() == 0 ? "Nincs felvétel." : res.getString(Recorder.getStatus() == 1 ? "hangfelvetel_folyamatban_temp" : "hangfelvetel_pillanatallj_temp"));
		} else {
			// Read before stopping, because Recorder.stop sets the status to 0.
			boolean recording = isRecording();
			stopRecording();
			Context.getTTSEngine().say(recording ? "Felvétel kész." : "Nincs felvétel.");
		}
	}

	/**
	 * Ends the recording, a quick memo or not.
	 */
	public static synchronized void stopRecording() {
		memorec = false;
		try {
			Recorder.stop();
		} catch (IOException ex) {
			// A failed write is only logged. Recorder.stop has already set the status to 0, so the
			// memo counts as ended.
			logger.error("can not write the memo", ex);
		}
	}

	public static boolean isRecording() {
		return Recorder.getStatus() != 0;
	}

	public static boolean isRecdirAvailable() {
		return getSavedir().isDirectory() || getSavedir().mkdirs();
	}

	public static File getSavedir() {
		return new File(Context.getDocumentPath(), "felvetelek");
	}

	public static int getNextMemonum() {
		int last = 0;
		String[] names = getSavedir().list();
		for (int i = 0; names != null && i < names.length; i++) {
			// Files felvetel2.wav and felvetel10.wav give 11, and a name such as notes.wav is
			// skipped. The pattern match keeps the digit stripping to names that are only this
			// prefix, digits and .wav.
			if (names[i].matches("felvetel\\d+\\.wav")) last = Math.max(last, Integer.parseInt(names[i].replaceAll("\\D", "")));
		}
		return last + 1;
	}

	public static String getNextMemoName() {
		return "felvetel" + getNextMemonum() + ".wav";
	}

	/**
	 * Starts a quick memo.
	 */
	public static synchronized void startNewMemo() {
		if (isRecording() || !isRecdirAvailable()) return;
		Recorder.start(new File(getSavedir(), getNextMemoName()));
		memorec = true;
	}

	/**
	 * Whether a quick memo is being recorded.
	 */
	public static synchronized boolean isMemorecStarted() {
		return memorec && isRecording();
	}
}
