package most.applications.notepad;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import most.system.Context;
import most.ui.BFrame;
import most.ui.BList;
import most.ui.BTextField;
import most.ui.BTextInput;
import most.ui.MenuListener;
import most.ui.MenuNode;

import org.apache.log4j.Logger;

/**
 * The notepad: a text written in braille into TEXT, saved as a .txt file of the folder it was
 * given (SAVE asks for a name the first time), opened from the list of those files (OPEN), or
 * started anew (NEW).
 */
public class NotePad extends BFrame implements MenuListener {
	private static final Logger logger = Logger.getLogger(NotePad.class);
	private final File dir;
	private final BTextField text = new BTextField("TEXT", "Szöveg", context);
	/**
	 * "" for a new document.
	 */
	private String fileName = "";

	public NotePad(BFrame parent, String dir) {
		super(parent, "Szövegszerkesztő");
		this.dir = new File(dir);
		text.setSayContent(true);
	}

	protected void createMenu() {
		menu.addNode(text);
		String[][] items = {{"SAVE", "Mentés"}, {"OPEN", "Megnyitás"}, {"NEW", "Új dokumentum"}};
		addMenuItems(items, this);
	}

	/**
	 * The name of the file the text was opened from or saved to, "" for a new document.
	 */
	public String getCurrentFileName() {
		return fileName;
	}

	public void itemSelected(Object item) {
		String label = ((MenuNode) item).getLabel();
		try {
			if (label.equals("SAVE")) {
				String name = fileName;
				if (name.length() == 0) name = new BTextInput(this, "Fájlnév").doModal().trim();
				if (name.length() == 0) {
					Context.getTTSEngine().say("Nincs mentve.");
					return;
				}
				if (name.indexOf('.') < 0) name += ".txt";
				Files.write(new File(dir, name).toPath(), text.getText().getBytes(StandardCharsets.UTF_8));
				fileName = name;
				Context.getTTSEngine().say("Mentve: " + name + ".");
			} else if (label.equals("OPEN")) {
				String[] names = dir.list((d, n) -> n.endsWith(".txt"));
				if (names == null || names.length == 0) {
					Context.getTTSEngine().say("Nincs mentett szöveg.");
					return;
				}
				Arrays.sort(names);
				BList files = new BList("FILES", "Fájlok", names);
				files.setParent(menu);
				files.addMenuListener(this);
				jumpTo(files);
			} else if (label.equals("FILES")) {
				String name = ((BList) item).getSelectedItem();
				text.setText(new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8));
				fileName = name;
				muteNextMenuDescription = true;
				jumpTo(menu);
				Context.getTTSEngine().say("Megnyitott fájl: " + name + ".");
			} else if (label.equals("NEW")) {
				text.clearText();
				fileName = "";
				Context.getTTSEngine().say("Új dokumentum.");
			}
		} catch (IOException ex) {
			logger.error("notepad " + dir, ex);
			Context.getTTSEngine().say("A fájl nem érhető el.");
		}
	}
}
