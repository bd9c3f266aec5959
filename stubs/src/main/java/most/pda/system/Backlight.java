/*
 * Stand-in for the handheld's screen backlight (a device): it keeps whether the light is on and
 * prints each switch.
 */
package most.pda.system;

public class Backlight {
	public static final Backlight instance = new Backlight();
	private boolean on = true;

	/**
	 * Spelled so by all its callers.
	 */
	public synchronized void swithcOff() {
		if (on) System.out.println("[backlight] off");
		on = false;
	}

	public synchronized void switchOn() {
		if (!on) System.out.println("[backlight] on");
		on = true;
	}
}
