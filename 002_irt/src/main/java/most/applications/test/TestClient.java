package most.applications.test;

import most.system.Context;
import most.ui.BFrame;
import most.ui.BTextField;
import most.ui.MenuItem;
import most.ui.MenuListener;
import most.ui.MenuNode;

/**
 * Tries the device: SPEECH speaks a sentence that holds every accented letter, SOUND beeps, and
 * WRITE is a field to try writing in braille.
 */
public class TestClient extends BFrame implements MenuListener {
	public TestClient(BFrame parent) {
		super(parent, "Tesztelés");
	}

	protected void createMenu() {
		MenuItem speech = new MenuItem("SPEECH", "Beszéd próba");
		MenuItem sound = new MenuItem("SOUND", "Hang próba");
		BTextField write = new BTextField("WRITE", "Írás próba", context);
		speech.addMenuListener(this);
		sound.addMenuListener(this);
		write.setSayContent(true);
		menu.addNode(speech);
		menu.addNode(sound);
		menu.addNode(write);
	}

	public void itemSelected(Object item) {
		if (((MenuNode) item).getLabel().equals("SPEECH")) {
			Context.getTTSEngine().say("Árvíztűrő tükörfúrógép.");
		} else {
			Context.getPlayer().beep();
			Context.getTTSEngine().say("Hangjelzés.");
		}
	}
}
