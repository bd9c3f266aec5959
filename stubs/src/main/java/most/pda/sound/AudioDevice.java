/*
 * Stand-in for the handheld's sound recorder and player (a device), which the dictaphone records
 * memos with and the player plays them on. A recording is written, when it stops, as a WAV file
 * (8 kHz, 16 bit, mono) of silence as long as the recording ran, pauses left out. Playing a file
 * prints it and lasts as long as the file (read from its header), pauses left out.
 */
package most.pda.sound;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

public class AudioDevice {
	private static final AudioDevice instance = new AudioDevice();
	private static final AudioFormat FORMAT = new AudioFormat(8000, 16, 1, true, false);
	private File recording;
	/**
	 * Milliseconds recorded (played) before the last start, and when that was; -1 while paused.
	 */
	private long recorded, recordStart = -1, played, playStart = -1, length;

	public static AudioDevice getInstance() {
		return instance;
	}

	public synchronized void record(File file) {
		recording = file;
		recorded = 0;
		recordStart = System.currentTimeMillis();
		System.out.println("[sound] records " + file);
	}

	public synchronized void pauseRecording() {
		if (recordStart < 0) return;
		recorded += System.currentTimeMillis() - recordStart;
		recordStart = -1;
	}

	public synchronized void resumeRecording() {
		if (recordStart < 0) recordStart = System.currentTimeMillis();
	}

	public synchronized void stopRecording() throws IOException {
		pauseRecording();
		int frames = (int) (recorded * 8);
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[frames * 2]), FORMAT, frames),
				AudioFileFormat.Type.WAVE, recording);
		System.out.println("[sound] wrote " + recording + ", " + recorded + " ms");
		recording = null;
	}

	public synchronized void play(File file) throws IOException, UnsupportedAudioFileException {
		AudioFileFormat format = AudioSystem.getAudioFileFormat(file);
		length = (long) (format.getFrameLength() * 1000 / format.getFormat().getFrameRate());
		played = 0;
		playStart = System.currentTimeMillis();
		System.out.println("[sound] plays " + file + ", " + length + " ms");
	}

	public synchronized void pause() {
		if (playStart < 0) return;
		played += System.currentTimeMillis() - playStart;
		playStart = -1;
	}

	public synchronized void resume() {
		if (playStart < 0 && played < length) playStart = System.currentTimeMillis();
	}

	public synchronized void stop() {
		playStart = -1;
		played = length;
	}

	/**
	 * Whether a file is being played and has not come to its end.
	 */
	public synchronized boolean isPlaying() {
		return playStart >= 0 && played + System.currentTimeMillis() - playStart < length;
	}

	/**
	 * Whether a file is paused before its end.
	 */
	public synchronized boolean isPaused() {
		return playStart < 0 && played < length;
	}
}
