package most.applications.mplayer;

import java.io.File;
import java.util.Arrays;

import most.ui.BFrame;
import most.ui.BList;
import most.ui.MenuListener;

/**
 * Chooses a file of a folder: its menu is the list of the files; the one chosen is given, as a
 * File, to the listener, and the dialog goes back to the frame that opened it.
 */
public class FDialog extends BFrame {
	private final File dir;
	private final MenuListener listener;

	public FDialog(BFrame parent, File dir, MenuListener listener) {
		super(parent, "Fájlválasztó");
		this.dir = dir;
		this.listener = listener;
	}

	protected void createMenu() {
		String[] names = dir.list();
		if (names == null) names = new String[0];
		Arrays.sort(names);
		final BList files = new BList("FILES", names.length == 0 ? "Nincs fájl." : "Fájlok", names);
		files.addMenuListener(new MenuListener() {
			public void itemSelected(Object item) {
				listener.itemSelected(new File(dir, files.getSelectedItem()));
				close();
			}
		});
		menu = files;
	}
}
