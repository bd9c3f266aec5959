/*
 * Stand-in for the handheld's power event listener (a device API).
 */
package most.pda.power;

public interface PowerEventListener {
	void notify(PowerEvent event);
}
