/*
 * Stand-in for the handheld's turn-on event (a device API): the device is on again.
 */
package most.pda.power;

public class TurnOnEvent extends PowerEvent {
	public TurnOnEvent(Object source, boolean wakeStatus) {
		super(source, wakeStatus);
	}
}
