/*
 * Stand-in for the handheld's event of a resume by the power button (a device API). The stand-in
 * power manager wakes with a TurnOnEvent and sends none of these.
 */
package most.pda.power;

public class PowerButtonResumeEvent extends PowerEvent {
	public PowerButtonResumeEvent(Object source) {
		super(source, true);
	}
}
