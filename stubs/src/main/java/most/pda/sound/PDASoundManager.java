/*
 * Stand-in for the handheld's sound volume manager (a device), which the braille keyboard's volume
 * buttons and the volume menu set: it keeps the level, 1..5.
 */
package most.pda.sound;

public class PDASoundManager {
	private static final PDASoundManager instance = new PDASoundManager();
	private int volume = 5;

	public static PDASoundManager getInstance() {
		return instance;
	}

	public int getVolume() {
		return volume;
	}

	public void setVolume(int level) {
		volume = level;
	}
}
