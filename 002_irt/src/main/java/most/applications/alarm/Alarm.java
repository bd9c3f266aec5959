package most.applications.alarm;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import most.system.Context;
import most.ui.BFrame;
import most.ui.BTextField;
import most.ui.MenuListener;

import org.apache.log4j.Logger;

/**
 * The alarm clock. Its time (H:MM or H:MM:SS, written in its field; an empty field turns it off) is
 * kept in its settings as "alarm"; every day at that time it beeps and speaks. It is made at the
 * start, so a saved alarm rings without opening it.
 */
public class Alarm extends BFrame implements MenuListener {
	private static final Logger logger = Logger.getLogger(Alarm.class);
	private static Alarm alarm;
	private final Timer timer = new Timer("alarm", true);
	private final BTextField field = new BTextField("TIME", "Ébresztés ideje", context);
	private TimerTask ring;

	public static synchronized Alarm instance(BFrame parent) {
		if (alarm == null) alarm = new Alarm(parent);
		return alarm;
	}

	private Alarm(BFrame parent) {
		super(parent, "Ébresztőóra");
		field.setSayContent(true);
		set(settings.getProperty("alarm", ""));
	}

	protected void createMenu() {
		field.addMenuListener(this);
		menu.addNode(field);
	}

	public void itemSelected(Object item) {
		String time = set(field.getText().trim());
		if (time == null) {
			Context.getTTSEngine().say("Hibás időpont.");
			return;
		}
		settings.setProperty("alarm", time);
		try {
			saveSettings();
		} catch (IOException ex) {
			logger.error("can not save the alarm", ex);
		}
		Context.getTTSEngine().say(time.length() == 0 ? "Ébresztés kikapcsolva." : "Ébresztés beállítva: " + time + ".");
	}

	/**
	 * Sets the alarm to the next time of day given, or turns it off for "".
	 * @return the time as HH:mm:ss, "" when off, null if it is not a time
	 */
	synchronized String set(String text) {
		String[] parts = text.split("\\D+");
		Calendar at = Calendar.getInstance();
		try {
			if (text.length() > 0) {
				if (parts.length < 2 || parts.length > 3) return null;
				at.setLenient(false);
				at.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
				at.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
				at.set(Calendar.SECOND, parts.length > 2 ? Integer.parseInt(parts[2]) : 0);
				at.set(Calendar.MILLISECOND, 0);
				if (!at.getTime().after(new Date())) at.add(Calendar.DATE, 1);
			}
		} catch (RuntimeException ex) {
			return null;
		}
		if (ring != null) ring.cancel();
		ring = null;
		field.setText(text.length() == 0 ? "" : new SimpleDateFormat("HH:mm:ss").format(at.getTime()));
		if (text.length() == 0) return "";
		ring = new TimerTask() {
			public void run() {
				Context.getPlayer().beep();
				Context.getTTSEngine().say("Ébresztő! Az idő " + new SimpleDateFormat("H:mm").format(new Date()) + ".");
			}
		};
		timer.scheduleAtFixedRate(ring, at.getTime(), 24 * 60 * 60 * 1000L);
		return field.getText();
	}
}
