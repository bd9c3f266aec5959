/*
 * Builds a test frame whose menu holds an exit item and a text field filled with the contents of a
 * UTF-8 text file, with the field's content read aloud.
 */
package hu.lanlerex.irt;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import most.ui.BFrame;
import most.ui.BTextField;
import most.ui.MenuItem;
import most.ui.MenuListener;

public class TestFrame extends BFrame {

	protected void createMenu() {
		MenuItem exit = new MenuItem("e", "Kilépés");
		exit.addMenuListener( new MenuListener() {
			public void itemSelected(Object item) {
				System.exit(0);
			}
		});
		menu.addNode(exit);
		
		BTextField text = new BTextField("a", "Szöveg", context);
		// A missing or unreadable file only prints a stack trace; the field is still added to the
		// menu, without the file's text.
		File f = new File("/test.txt");
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
			// The file length in bytes only sizes the buffer. Each line read gets a newline
			// appended, so the text ends with one even when the file does not.
			StringBuffer b = new StringBuffer((int) f.length());
			String l;
			while((l = br.readLine()) != null) {
				b.append(l+"\n");
			}
			text.setText(b.toString());
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		menu.addNode(text);
		text.setActualUnit(4);
		text.setSayContent(true);
	}

	public TestFrame() {
		super(null, "teszt");
	}

}
