package most.sound;

public interface MP3Player {
	/**
	 * 1 while playing.
	 */
	int getStatus();
}
