/*
 * Stand-in for the handheld's battery event (a device API): the batteries' level changed; its
 * source is the array of the batteries.
 */
package most.pda.power;

public class BatteryEvent extends PowerEvent {
	public BatteryEvent(Battery[] batteries) {
		super(batteries, false);
	}
}
