package most.tts;

/**
 * A speech engine. say returns at once; sayComplete returns when the text has been spoken.
 */
public interface TextToSpeech {
	void say(String text);

	void stop();

	/**
	 * Waits until the engine has finished speaking.
	 */
	void join() throws InterruptedException;

	/**
	 * Same as sayComplete(text, true).
	 */
	void sayComplete(String text) throws InterruptedException;

	/**
	 * @param cancel true stops what is being said, false lets it finish first
	 */
	void sayComplete(String text, boolean cancel) throws InterruptedException;

	/**
	 * 0..9
	 */
	void setSpeed(int speed);

	int getSpeed();

	/**
	 * -1 low, 0 normal, 1 high
	 */
	void setPitch(int pitch);

	int getPitch();

	/**
	 * -2..2
	 */
	void setVolume(int volume);

	int getVolume();

	/**
	 * Replaces the strings the file lists before the text is spoken.
	 */
	void activateStringSubstitution(String fileName);

	void deactivateStringSubstitution();
}
