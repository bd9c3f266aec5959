/*
 * Stand-in for the handheld's phone (a device), which the telephone application dials with and
 * reads its messages and missed calls from. It reports the signal, the messages and the calls
 * that are set: by its setters, or when it is made, from the file phone.properties of the working
 * folder (signal=0..65535, -1 for none; message.1, message.2, ... as "number text"; call.1,
 * call.2, ... as the number of a call that rang and was not answered; powered=false when its radio
 * is off; gprs=true when a GPRS connection is up). A call it makes is printed, and told to its
 * listeners as connected, then disconnected when it hangs up.
 */
package most.pda.telephony;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

public class Phone {
	private int signal = -1;
	private final List<String> messages = new ArrayList<String>();
	private final List<String> calls = new ArrayList<String>();
	private String connected;
	private boolean powered = true, gprs;
	private final List<PhoneEventListener> listeners = new CopyOnWriteArrayList<PhoneEventListener>();

	public Phone() {
		Properties p = new Properties();
		try (Reader in = new InputStreamReader(new FileInputStream("phone.properties"), "UTF-8")) {
			p.load(in);
		} catch (IOException ex) {
			return;
		}
		signal = Integer.parseInt(p.getProperty("signal", "-1").trim());
		powered = Boolean.parseBoolean(p.getProperty("powered", "true").trim());
		gprs = Boolean.parseBoolean(p.getProperty("gprs", "false").trim());
		for (int i = 1; p.getProperty("message." + i) != null; i++) {
			String m = p.getProperty("message." + i).trim();
			receiveMessage(m.substring(0, m.indexOf(' ') < 0 ? m.length() : m.indexOf(' ')), m.substring(m.indexOf(' ') + 1));
		}
		for (int i = 1; p.getProperty("call." + i) != null; i++) receiveCall(p.getProperty("call." + i).trim());
	}

	public void addPhoneEventListener(PhoneEventListener listener) {
		listeners.add(listener);
	}

	private void fire(int event) {
		for (PhoneEventListener l : listeners) l.phoneEvent(new PhoneEvent(event));
	}

	/**
	 * Whether the phone's radio is on.
	 */
	public synchronized boolean isPowered() {
		return powered;
	}

	public synchronized void setPowered(boolean on) {
		powered = on;
	}

	public synchronized boolean isGprsActivated() {
		return gprs;
	}

	/**
	 * Brings the GPRS connection up, which the phone can't while its radio is off.
	 */
	public synchronized boolean connectGPRS() {
		gprs = powered;
		return gprs;
	}

	/**
	 * The stand-in's GPRS connection is up or down at once, never on its way.
	 */
	public boolean isGPRSConnecting() {
		return false;
	}

	/**
	 * 0..65535, -1 when there is no network.
	 */
	public synchronized int getSignalStrength() {
		return signal;
	}

	public synchronized void setSignalStrength(int strength) {
		signal = strength;
	}

	/**
	 * The messages received, oldest first, each as "number: text".
	 */
	public synchronized List<String> getMessages() {
		return new ArrayList<String>(messages);
	}

	public synchronized void receiveMessage(String number, String text) {
		messages.add(number + ": " + text);
	}

	/**
	 * The numbers of the calls that were not answered, oldest first.
	 */
	public synchronized List<String> getCalls() {
		return new ArrayList<String>(calls);
	}

	public synchronized void receiveCall(String number) {
		calls.add(number);
	}

	/**
	 * @return false when there is no network to call through
	 */
	public synchronized boolean dial(String number) {
		if (signal < 0) return false;
		connected = number;
		System.out.println("[phone] calls " + number);
		fire(Connection.CONNECTED);
		return true;
	}

	public synchronized void hangUp() {
		if (connected != null) {
			System.out.println("[phone] hangs up " + connected);
			fire(Connection.DISCONNECTED);
		}
		connected = null;
	}
}
