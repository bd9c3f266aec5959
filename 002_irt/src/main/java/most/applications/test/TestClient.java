package most.applications.test;

import most.system.Context;
import most.ui.BFrame;
import most.ui.BTextField;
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
		String[][] items = {{"SPEECH", "Beszéd próba"}, {"SOUND", "Hang próba"}};
		addMenuItems(items, this);
		BTextField write = new BTextField("WRITE", "Írás próba", context);
		write.setSayContent(true);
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
