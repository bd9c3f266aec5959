/*
 * Stand-in for the handheld's battery (a device): its charge, which the stand-in power manager
 * sets.
 */
package most.pda.power;

public class Battery {
	private volatile int percentage = 100;

	public int getRemainingPercentage() {
		return percentage;
	}

	void setRemainingPercentage(int percentage) {
		this.percentage = percentage;
	}
}
