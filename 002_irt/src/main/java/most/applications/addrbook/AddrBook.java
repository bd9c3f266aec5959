package most.applications.addrbook;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import most.system.Context;
import most.ui.BFrame;
import most.ui.BList;
import most.ui.BTextField;
import most.ui.MenuItem;
import most.ui.MenuListener;
import most.ui.MenuNode;

import org.apache.log4j.Logger;

/**
 * The address book: entries of a name, a phone number and an e-mail address, kept one a line
 * (separated by tabs) in nevjegyzek.txt of the document folder. A new entry is written into the
 * fields of NEW and saved; FIND lists the entries whose name holds the text written (all of them
 * for none), and moving through the list reads them.
 */
public class AddrBook {
	public static final AddrBook instance = new AddrBook();
	private static final Logger logger = Logger.getLogger(AddrBook.class);
	private Frame frame;

	public synchronized void open(BFrame parent) {
		if (frame == null || !parent.isParentFrameOf(frame)) frame = new Frame(parent);
		frame.open();
	}

	private static class Frame extends BFrame implements MenuListener {
		private BTextField name, phone, email, find;

		Frame(BFrame parent) {
			super(parent, "Névjegyzék");
		}

		protected void createMenu() {
			MenuItem add = new MenuItem("NEW", "Új névjegy");
			name = field(add, "NAME", "Név");
			phone = field(add, "PHONE", "Telefonszám");
			email = field(add, "EMAIL", "E-mail cím");
			MenuItem save = new MenuItem("SAVE", "Mentés");
			save.addMenuListener(this);
			add.addNode(save);
			menu.addNode(add);
			find = field(menu, "FIND", "Keresés");
			find.addMenuListener(this);
		}

		private BTextField field(MenuNode node, String label, String description) {
			BTextField f = new BTextField(label, description, context);
			f.setSayContent(true);
			node.addNode(f);
			return f;
		}

		/**
		 * The text of a field on one line.
		 */
		private static String text(BTextField f) {
			return f.getText().replaceAll("\\s+", " ").trim();
		}

		public void itemSelected(Object item) {
			File file = new File(Context.getDocumentPath(), "nevjegyzek.txt");
			try {
				if (item == find) {
					List<String> found = new ArrayList<String>();
					if (file.exists()) {
						for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
							String[] e = (line + "\t\t").split("\t", -1);
							if (e[0].toLowerCase().contains(text(find).toLowerCase()))
								found.add(e[0] + ", telefon: " + e[1] + ", e-mail: " + e[2]);
						}
					}
					if (found.isEmpty()) {
						Context.getTTSEngine().say("Nincs találat.");
						return;
					}
					Collections.sort(found);
					BList list = new BList("FOUND", "Találatok", found.toArray(new String[0]));
					list.setParent(menu);
					jumpTo(list);
				} else if (text(name).length() == 0) {
					Context.getTTSEngine().say("Adja meg a nevet.");
				} else {
					String line = text(name) + "\t" + text(phone) + "\t" + text(email) + "\n";
					Files.write(file.toPath(), line.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
					Context.getTTSEngine().say("Névjegy mentve: " + text(name) + ".");
					name.clearText();
					phone.clearText();
					email.clearText();
				}
			} catch (IOException ex) {
				logger.error("address book " + file, ex);
				Context.getTTSEngine().say("A névjegyzék nem érhető el.");
			}
		}
	}
}
