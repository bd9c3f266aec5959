package most.sound;

public interface SoundPlayer {
	/**
	 * @return false if the file cannot be played
	 */
	boolean play(String file);

	void stop();

	void beep();
}
