/*
 * Stand-in for the handheld's phone connection states (a device API), as its phone events carry
 * them.
 */
package most.pda.telephony;

public class Connection {
	public static final int ALERTING = 1, CONNECTED = 2, ACCEPTED = 3, DISCONNECTED = 4;
}
