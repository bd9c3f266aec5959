/*
 * Wraps a native speech library, loaded once in the static block, behind one lazily created
 * instance. The constructor initialises the library from a file path. Speaking, stopping and speed
 * go straight to native calls. Pitch, volume, substitution and the complete-speech calls do
 * nothing, and the pitch and volume getters always return 0.
 */
package hu.lanlerex.irt.most.tts;

import most.tts.TextToSpeech;

import org.apache.log4j.Logger;

public class STTSEngine implements TextToSpeech {
	private static Logger logger = Logger.getLogger(STTSEngine.class);
	private static STTSEngine instance;
	static {
		try {
			System.loadLibrary("stts");
			logger.debug("stts.dll loaded");
		} catch(Exception ex) {
			logger.fatal("ttsengine dll not loaded", ex);
		}
	}
	public static TextToSpeech getInstance() {
		if(instance == null) instance = new STTSEngine();
		return instance;
	}
	private STTSEngine() {
		int err;
		// A nonzero return is only logged with its code; the instance is still created and
		// returned.
		if((err = init("most2/miklos.vdf")) != 0) {
			logger.error("stts dll init error! " + err);
		} else logger.debug("stts dll init ok");
	}
	public int getPitch() {
		return 0;
	}
	public int getSpeed() {
		return ttsGetspeed();
	}
	public int getVolume() {
		return 0;
	}
	public void join() {
	}
	public void say(String textTosay) {
		ttsSay(textTosay, 0);
	}
	public void setPitch(int pitch) {
	}
	public void setSpeed(int speed) {
		ttsSetspeed(speed);
	}
	public void setVolume(int volume) {
	}
	public void stop() {
		ttsStop();
	}
	/**
	 * Shuts the native library down when the object is garbage-collected.
	 */
	public void finalize() {
		ttsExit();
	}
	private native int init(String path);
	private native int ttsSay(String textTosay, long len);
	private native int ttsStop();
	private native int ttsSetspeed(int speed);
	private native int ttsGetspeed();
	private native int ttsExit();
	public void activateStringSubstitution(String fileName) {
	}
	public void deactivateStringSubstitution() {
	}
	public void sayComplete(String textTosay, boolean cancel) {
	}
	public void sayComplete(String textTosay) {
		sayComplete(textTosay, true);
	}
}
