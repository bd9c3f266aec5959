/*
 * Stand-in for the handheld's phone event listener (a device API).
 */
package most.pda.telephony;

public interface PhoneEventListener {
	void phoneEvent(PhoneEvent event);
}
