/*
 * Speaks the current time and date in Hungarian: opening the one shared frame speaks both, and
 * each of its two menu items speaks one of them again. Both texts come from patterns in a resource
 * bundle, filled in with the moment of the call.
 */
package most.applications.clock;

import java.text.MessageFormat;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

import most.system.Context;
import most.ui.BFrame;
import most.ui.MenuItem;
import most.ui.MenuListener;

/**
 * The clock: opening it speaks the time and the date; its two items speak them again.
 */
public class Clock extends BFrame implements MenuListener {
	private static Clock clock;
	private static final ResourceBundle res = ResourceBundle.getBundle("hu.lanlerex.irt.most.pda.pda_locale_res");

	public static synchronized BFrame instance(BFrame parent) {
		if (clock == null) clock = new Clock(parent);
		return clock;
	}

	private Clock(BFrame parent) {
		super(parent, "Óra");
	}

	protected void createMenu() {
		String[][] items = {{"TIME", "Idő"}, {"DATE", "Dátum"}};
		addMenuItems(items, this);
	}

	public void open() {
		muteNextMenuDescription = true;
		super.open();
		Context.getTTSEngine().say(text("time_temp") + " " + text("date_temp"));
	}

	public void itemSelected(Object item) {
		// Any label other than TIME gives the date, so only the two items made in createMenu are
		// expected here.
		Context.getTTSEngine().say(text(((MenuItem) item).getLabel().equals("TIME") ? "time_temp" : "date_temp"));
	}

	private static String text(String key) {
		return new MessageFormat(res.getString(key), new Locale("hu")).format(new Object[] {new Date()});
	}
}
