/*
 * Drives a native speech engine through a single eagerly created instance. say cleans the text,
 * stops current speech, sets the volatile speaking flag and feeds the engine pieces of at most 500
 * characters. join polls the engine until it finishes, and sayComplete runs say and join together
 * while holding lock. stop takes lock rather than the instance monitor, so it can run while say
 * holds the monitor and end say's loop by clearing speaking.
 */
package hu.lanlerex.irt.most.tts;

import most.tts.TextToSpeech;
import most.util.StringUtil;

import org.apache.log4j.Logger;

public class TTSEngine implements TextToSpeech {

	private static final Logger logger = Logger.getLogger(TTSEngine.class);
	private volatile boolean speaking;
	public static TTSEngine instance = new TTSEngine();
	private Object lock = new Object();
	private TTSEngine() {
		int res;
		if((res = init()) != 0) logger.error("ttscomm init error! " + res);
		else logger.debug("ttscomm init ok");
	}
	private native int init();
	public void say(String tosay) {
		// Null or empty text returns at once, without stopping speech that is already playing.
		if((tosay == null) || (tosay.length() == 0)) return;
		stop();
		logger.debug("ttsengine say: " + tosay);
		StringBuffer b = new StringBuffer( tosay.equals(" ") ? "szóköz" : tosay );
		if(b.length() == 1 && b.charAt(0) == '\n') b.replace(0, 1, " új bekezdés");
		else {
			// Each CR or LF becomes one space, so the length stays the same and the sentence
			// positions used below stay valid.
			for(int i = 0;i < b.length();i++) {
				if(b.charAt(i) == '\n' || b.charAt(i) == '\r') b.replace(i, i + 1, " ");
			}
		}
		int size = 500 /*longest chunk passed to the native engine at once*/, length = b.length(), err = 0, j = 0;
		String bs;
		bs = b.toString();
		synchronized(this) {
			speaking = true;
			if(length > size) {
				// long text is spoken sentence by sentence, oversized sentences in size-long pieces
				StringUtil.Unit u = StringUtil.getPrevSentence(bs, 2);
				// For text over 500 characters: when a sentence is found, it is spoken and j moves
				// to its end; otherwise the next 500-character slice is taken. A 1,200-character
				// sentence is sent as pieces of 500, 500 and 200.
				while(j < length) {
					String s;
					if(u != null) {
						s = u.element;
						j = u.position + u.element.length();
					} else {
						s = b.substring(j, j+size>length ? length : j+size);
						j += size;
					}
					// Checked before each sentence or slice, so a stop() from another thread ends
					// the loop.
					if(!speaking) break;
					int tmpLen = s.length();
					if(tmpLen <= size) {
						err = ttsSay(s);
						logger.debug("ttssay called with:'" + s + "' ret: " + err);
					} else {
						for(int i = 0;i < tmpLen;i += size) {
							String tmp = s.substring( i, i + size > tmpLen ? tmpLen : i + size );
							err = ttsSay(tmp);
							logger.debug("ttssay called with:'" + tmp + "' ret: " + err);
						}
					}
					u = StringUtil.getNextSentence(bs, j - 1);
				}
			} else {
				String s = b.toString();
				err = ttsSay(s);
				logger.debug("ttssay called with:'" + s + "' ret: " + err);
			}
		}
	}
			
	public void sayComplete(java.lang.String textTosay, boolean cancel) throws java.lang.InterruptedException {
		synchronized(lock) {
			logger.debug("saycomplete called with: " + textTosay + " " + cancel);
			// Without cancel, the earlier speech is awaited first; with it, say stops whatever is
			// playing. Because lock is held for the whole call, stop() from other threads waits
			// until this speech has ended.
			if(!cancel) join();
			say(textTosay);
			join();
			logger.debug("saycomplete returning");
		}
	}
	public void sayComplete(java.lang.String textTosay) throws java.lang.InterruptedException {
		sayComplete(textTosay, true);
	}
	public void stop() {
		synchronized(lock) {
			logger.debug("tts_stop");
			ttsStop();
		}
		speaking = false;
	}
	public synchronized void join() throws java.lang.InterruptedException {
		logger.debug("join called");
		if(!speaking) {
			logger.debug("join returns not speaking");
			return;
		}
		// Polls every 20 ms while the engine reports it is busy. An interrupt is only logged here,
		// and the following sleep then throws InterruptedException.
		while(waitForTTS()) {
			if(Thread.currentThread().isInterrupted()) {
				logger.warn("ttsjoin interrupted before sleep!");
			}
			Thread.sleep(20);
		}
		speaking = false;
		logger.debug("join returns");
	}
	public void setSpeed(int speed) {
		ttsSetspeed(speed);
	}
	public int getSpeed() {
		return ttsGetspeed();
	}
	private native int ttsSay(String textTosay);
	private native int ttsStop();
	private native int ttsSetspeed(int speed);
	private native int ttsGetspeed();
	private native int ttsSetpitch(int pitch);
	private native int ttsGetpitch();
	private native int ttsSetvolume(int volume);
	private native int ttsGetvolume();
	private native int ttsActivateStringSubstitution(String fileName);
	private native void ttsDeactivateStringSubstitution();
	private native boolean waitForTTS();
	public void setPitch(int pitch) {
		ttsSetpitch(pitch);
	}
	public int getPitch() {
		return ttsGetpitch();
	}
	public void setVolume(int volume) {
		ttsSetvolume(volume);
	}
	public int getVolume() {
		return ttsGetvolume();
	}
	public void activateStringSubstitution(String fileName) {
		int ret = ttsActivateStringSubstitution(fileName);
		logger.debug("ttsActivateStringSubstitution returned: " + ret);
		
	}
	public void deactivateStringSubstitution() {
		ttsDeactivateStringSubstitution();
	}
}
