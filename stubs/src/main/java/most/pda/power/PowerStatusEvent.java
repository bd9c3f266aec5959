/*
 * Stand-in for the handheld's power status event (a device API): the charger was plugged out
 * (0, AC to DC) or in (1, DC to AC).
 */
package most.pda.power;

public class PowerStatusEvent extends PowerEvent {
	private final int transition;

	public PowerStatusEvent(Object source, int transition) {
		super(source, false);
		this.transition = transition;
	}

	public int getTransition() {
		return transition;
	}
}
