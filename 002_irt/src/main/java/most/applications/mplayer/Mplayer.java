/*
 * A memo player frame over the shared MP3Player. OPEN lists the recorder's save folder in an
 * FDialog, with this frame as its listener, and the File chosen there comes back to itemSelected
 * and is played. The spoken status fills a bundle pattern with the file name and a play or pause
 * word.
 */
package most.applications.mplayer;

import java.io.File;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import most.system.Context;
import most.ui.BFrame;
import most.ui.MenuListener;
import most.ui.MenuNode;

/**
 * The player of the memos: OPEN chooses one (FDialog) and plays it, PLAY pauses it, goes on or
 * plays it again, STOP stops it.
 */
public class Mplayer extends BFrame implements MenuListener {
	private static Mplayer instance;
	private static final ResourceBundle res = ResourceBundle.getBundle("hu.lanlerex.irt.most.pda.pda_locale_res");
	private final MP3Player player = MP3Player.getInstance();

	public static synchronized Mplayer getInstance(BFrame parent) {
		if (instance == null || !parent.isParentFrameOf(instance)) instance = new Mplayer(parent);
		return instance;
	}

	private Mplayer(BFrame parent) {
		super(parent, "Magnó");
	}

	protected void createMenu() {
		String[][] items = {{"OPEN", "Felvétel választása"}, {"PLAY", "Lejátszás, szünet"}, {"STOP", "Leállítás"}};
		addMenuItems(items, this);
	}

	public boolean isFileOPened() {
		return player.getFile() != null;
	}

	public String getOpenedFileName() {
		return isFileOPened() ? player.getFile().getName() : null;
	}

	/**
	 * 1 while playing.
	 */
	public int getStatus() {
		return player.getStatus();
	}

	public void itemSelected(Object item) {
		// A File item is the FDialog's choice, not a menu node, so this check must come before the
		// MenuNode cast below.
		if (item instanceof File) {
			muteNextMenuDescription = true;
			if (player.play((File) item)) sayStatus();
			else Context.getTTSEngine().say("A fájl nem játszható le.");
			return;
		}
		String label = ((MenuNode) item).getLabel();
		if (label.equals("OPEN")) {
			new FDialog(this, Recorder_UI.getSavedir(), this).open();
		} else if (!isFileOPened()) {
			Context.getTTSEngine().say("Nincs megnyitott fájl.");
		} else if (label.equals("PLAY")) {
			player.pause();
			sayStatus();
		} else {
			player.stop();
			Context.getTTSEngine().say("Leállítva.");
		}
	}

	private void sayStatus() {
		Context.getTTSEngine().say(MessageFormat.format(res.getString("magno_prg_temp"), getOpenedFileName(),
				res.getString(getStatus() == 1 ? "play" : "pause")));
	}
}
