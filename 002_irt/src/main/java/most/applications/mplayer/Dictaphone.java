/*
 * A menu frame that sends the user to memo recording or memo playback, opening the recorder frame
 * or the player frame with this frame as their parent.
 */
package most.applications.mplayer;

import most.ui.BFrame;
import most.ui.MenuListener;
import most.ui.MenuNode;

/**
 * The dictaphone: recording memos (Recorder_UI) and listening to them (Mplayer).
 */
public class Dictaphone extends BFrame implements MenuListener {
	private static Dictaphone instance;

	public static synchronized Dictaphone getInstance(BFrame parent) {
		// A new frame is made when parent.isParentFrameOf rejects the kept one.
		if (instance == null || !parent.isParentFrameOf(instance)) instance = new Dictaphone(parent);
		return instance;
	}

	public Dictaphone(BFrame parent) {
		super(parent, "Diktafon");
	}

	protected void createMenu() {
		String[][] items = {{"REC", "Hangfelvétel"}, {"PLAY", "Felvételek meghallgatása"}};
		addMenuItems(items, this);
	}

	public void itemSelected(Object item) {
		if (((MenuNode) item).getLabel().equals("REC")) Recorder_UI.getInstance(this).open();
		else Mplayer.getInstance(this).open();
	}
}
