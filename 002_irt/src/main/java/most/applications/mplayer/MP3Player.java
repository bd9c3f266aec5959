package most.applications.mplayer;

import java.io.File;

import most.pda.sound.AudioDevice;

/**
 * Plays one file at a time on the handheld's sound player.
 */
public class MP3Player implements most.sound.MP3Player {
	private static final MP3Player instance = new MP3Player();
	private File file;

	public static MP3Player getInstance() {
		return instance;
	}

	/**
	 * 1 while playing, 2 while paused, 0 otherwise.
	 */
	public int getStatus() {
		AudioDevice device = AudioDevice.getInstance();
		return file == null ? 0 : device.isPlaying() ? 1 : device.isPaused() ? 2 : 0;
	}

	/**
	 * The file played last, null before the first.
	 */
	File getFile() {
		return file;
	}

	synchronized boolean play(File f) {
		try {
			AudioDevice.getInstance().play(f);
			file = f;
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Pauses the file, goes on with a paused one, or plays it again from its start.
	 */
	synchronized void pause() {
		AudioDevice device = AudioDevice.getInstance();
		if (getStatus() == 1) device.pause();
		else if (getStatus() == 2) device.resume();
		else if (file != null) play(file);
	}

	void stop() {
		AudioDevice.getInstance().stop();
	}
}
