/*
 * Stand-in for the handheld's phone event (a device API): a call's new state (Connection).
 */
package most.pda.telephony;

public class PhoneEvent {
	private final int event;

	public PhoneEvent(int event) {
		this.event = event;
	}

	public int getEvent() {
		return event;
	}
}
