/*
 * Stand-in for the handheld's power state transition event (a device API): 0 on, 1 off,
 * 2 critical, 3 boot, 4 idle, 5 suspend, 6 reset, 7 or 9999 resume.
 */
package most.pda.power;

public class TransitionEvent extends PowerEvent {
	private final int state;

	public TransitionEvent(Object source, int state) {
		super(source, false);
		this.state = state;
	}

	public int getState() {
		return state;
	}
}
