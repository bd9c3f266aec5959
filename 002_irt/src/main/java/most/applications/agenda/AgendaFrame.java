package most.applications.agenda;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Calendar;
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
 * The diary: appointments of a time (year, month, day, and hour and minute if given, written with
 * any separators) and a text, kept one a line as "yyyy.MM.dd HH:mm" and the text, separated by a
 * tab, in hataridonaplo.txt of the document folder. NEW saves one; LIST reads them in time order.
 */
public class AgendaFrame extends BFrame implements MenuListener {
	private static final Logger logger = Logger.getLogger(AgendaFrame.class);
	private BTextField time, text;

	public AgendaFrame(BFrame parent) {
		super(parent, "Határidőnapló");
	}

	protected void createMenu() {
		MenuItem add = new MenuItem("NEW", "Új bejegyzés");
		time = new BTextField("TIME", "Időpont", context);
		text = new BTextField("TEXT", "Leírás", context);
		MenuItem save = new MenuItem("SAVE", "Mentés");
		MenuItem list = new MenuItem("LIST", "Bejegyzések");
		time.setSayContent(true);
		text.setSayContent(true);
		save.addMenuListener(this);
		list.addMenuListener(this);
		add.addNode(time);
		add.addNode(text);
		add.addNode(save);
		menu.addNode(add);
		menu.addNode(list);
	}

	public void itemSelected(Object item) {
		File file = new File(Context.getDocumentPath(), "hataridonaplo.txt");
		try {
			if (((MenuNode) item).getLabel().equals("LIST")) {
				List<String> entries = file.exists() ? Files.readAllLines(file.toPath(), StandardCharsets.UTF_8) : null;
				if (entries == null || entries.isEmpty()) {
					Context.getTTSEngine().say("Nincs bejegyzés.");
					return;
				}
				Collections.sort(entries);
				for (int i = 0; i < entries.size(); i++) entries.set(i, entries.get(i).replace("\t", ", "));
				BList list = new BList("ENTRIES", "Bejegyzések", entries.toArray(new String[0]));
				list.setParent(menu);
				jumpTo(list);
				return;
			}
			String at = parse(time.getText());
			if (at == null) {
				Context.getTTSEngine().say("Hibás időpont.");
				return;
			}
			String line = at + "\t" + text.getText().replaceAll("\\s+", " ").trim();
			Files.write(file.toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			Context.getTTSEngine().say("Bejegyzés mentve: " + line.replace("\t", ", ") + ".");
			time.clearText();
			text.clearText();
		} catch (IOException ex) {
			logger.error("diary " + file, ex);
			Context.getTTSEngine().say("A határidőnapló nem érhető el.");
		}
	}

	/**
	 * @return the time as yyyy.MM.dd HH:mm, null if it is not a time
	 */
	private static String parse(String s) {
		String[] n = s.trim().split("\\D+");
		if (n.length != 3 && n.length != 5) return null;
		Calendar c = Calendar.getInstance();
		c.clear();
		c.setLenient(false);
		try {
			c.set(Integer.parseInt(n[0]), Integer.parseInt(n[1]) - 1, Integer.parseInt(n[2]),
					n.length > 3 ? Integer.parseInt(n[3]) : 0, n.length > 3 ? Integer.parseInt(n[4]) : 0);
			return new SimpleDateFormat("yyyy.MM.dd HH:mm").format(c.getTime());
		} catch (RuntimeException ex) {
			return null;
		}
	}
}
