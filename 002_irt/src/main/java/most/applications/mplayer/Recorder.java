package most.applications.mplayer;

import java.io.File;
import java.io.IOException;

import most.pda.sound.AudioDevice;

/**
 * Records one memo at a time on the handheld's sound recorder. instance is null until the first
 * recording.
 */
public class Recorder {
	public static Recorder instance;
	private int status;

	/**
	 * 1 while recording, 2 while paused, 0 otherwise.
	 */
	public static synchronized int getStatus() {
		return instance == null ? 0 : instance.status;
	}

	static synchronized void start(File file) {
		if (instance == null) instance = new Recorder();
		AudioDevice.getInstance().record(file);
		instance.status = 1;
	}

	/**
	 * Pauses a recording, or goes on with a paused one.
	 */
	static synchronized void pause() {
		if (getStatus() == 1) AudioDevice.getInstance().pauseRecording();
		else if (getStatus() == 2) AudioDevice.getInstance().resumeRecording();
		if (getStatus() != 0) instance.status = 3 - instance.status;
	}

	static synchronized void stop() throws IOException {
		if (getStatus() == 0) return;
		instance.status = 0;
		AudioDevice.getInstance().stopRecording();
	}
}
