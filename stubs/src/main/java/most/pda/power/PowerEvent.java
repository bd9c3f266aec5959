/*
 * Stand-in for the handheld's power events (a device API): what the power manager tells its
 * listeners of.
 */
package most.pda.power;

import java.util.EventObject;

public class PowerEvent extends EventObject {
	private final boolean wakeStatus;

	public PowerEvent(Object source, boolean wakeStatus) {
		super(source);
		this.wakeStatus = wakeStatus;
	}

	/**
	 * Whether the user woke the device.
	 */
	public boolean getWakeStatus() {
		return wakeStatus;
	}
}
