/*
 * Stand-in for the handheld's power manager (a device): one battery, the charger (AC), and the
 * device switching off and on. Each change is told to the listeners: a BatteryEvent when the
 * battery's level changes, a PowerStatusEvent when the charger is plugged in or out, a
 * TransitionEvent 5 (suspend) when the device switches off, a TurnOnEvent with the wake status when
 * the user switches it on. The state is set by the setters, or from outside by the file
 * power.properties of the working folder, read each time it changes (it is looked at every second):
 * battery=0..100, ac=true|false, on=true|false. It starts on, on the battery, at 100%.
 */
package most.pda.power;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

public class PocketPCPowerManagement {
	private static final File FILE = new File("power.properties");
	public static final PocketPCPowerManagement instance = new PocketPCPowerManagement();
	private final List<PowerEventListener> listeners = new CopyOnWriteArrayList<PowerEventListener>();
	private final Battery[] batteries = { new Battery() };
	private volatile boolean ac, on = true;

	private PocketPCPowerManagement() {
		Thread t = new Thread("power.properties") {
			public void run() {
				for (long read = 0;; ) {
					if (FILE.lastModified() != read) {
						read = FILE.lastModified();
						load();
					}
					try {
						sleep(1000);
					} catch (InterruptedException ex) {
						return;
					}
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	private void load() {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(FILE)) {
			p.load(in);
		} catch (IOException ex) {
			return;
		}
		if (p.getProperty("ac") != null) setAC(Boolean.parseBoolean(p.getProperty("ac").trim()));
		if (p.getProperty("battery") != null) setBatteryLevel(Integer.parseInt(p.getProperty("battery").trim()));
		if (p.getProperty("on") != null) setOn(Boolean.parseBoolean(p.getProperty("on").trim()));
	}

	public void addListener(PowerEventListener listener) {
		listeners.add(listener);
	}

	private void fire(PowerEvent event) {
		for (PowerEventListener l : listeners) l.notify(event);
	}

	/**
	 * 0 on the battery, 1 on the charger.
	 */
	public int getPowerStatus() {
		return ac ? 1 : 0;
	}

	/**
	 * The same as getPowerStatus, under the other name its callers use.
	 */
	public int getPwrStatus() {
		return getPowerStatus();
	}

	public Battery[] getBatteries() {
		return batteries;
	}

	/**
	 * The device's own switching off when idle, on the charger and on the battery: the stand-in
	 * has none, so there is nothing to turn on or off.
	 */
	public void enableAutoOffOnAC(boolean enable) {
	}

	public void enableAutoOffOnBattery(boolean enable) {
	}

	public void powerOff() {
		setOn(false);
	}

	public synchronized void setBatteryLevel(int percentage) {
		if (percentage == batteries[0].getRemainingPercentage()) return;
		batteries[0].setRemainingPercentage(percentage);
		fire(new BatteryEvent(batteries));
	}

	public synchronized void setAC(boolean onAC) {
		if (onAC == ac) return;
		ac = onAC;
		fire(new PowerStatusEvent(this, ac ? 1 : 0));
	}

	/**
	 * false: the device suspends; true: the user wakes it.
	 */
	public synchronized void setOn(boolean switchedOn) {
		if (switchedOn == on) return;
		on = switchedOn;
		System.out.println(on ? "[power] on" : "[power] off");
		fire(on ? new TurnOnEvent(this, true) : new TransitionEvent(this, 5));
	}
}
