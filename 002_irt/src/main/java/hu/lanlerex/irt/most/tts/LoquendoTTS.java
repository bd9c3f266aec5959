package hu.lanlerex.irt.most.tts;

import most.tts.TextToSpeech;

import org.apache.log4j.Logger;

/**
 * Forwards every call to one daemon dispatcher thread, so all native calls run on that thread. The
 * caller blocks until the dispatcher posts a result.
 */
public class LoquendoTTS implements TextToSpeech {
	private final Logger logger = Logger.getLogger(LoquendoTTS.class);
	/**
	 * lock carries a request to the dispatcher; resLock carries readiness and results back to the
	 * caller.
	 */
	private final Object lock = new Object(), resLock = new Object();
	// Runs every native call on one thread; callers hand requests over through lock/resLock.
	private static class TTSThread extends Thread {
		private final LoquendoTTS tts;
		public TTSThread(LoquendoTTS tts) {
			this.tts = tts;
			setDaemon(true);
		}
		private void resnot() {
			tts.logger.debug("loqtts dispatcher res available");
			synchronized(tts.resLock) {
				tts.reqmet = -1;
				tts.resLock.notify();
			}
		}
		public void run() {
			while(!isInterrupted()) {
				// Tells the constructor the dispatcher is running. A notify with no waiter is
				// simply lost. Taken before lock, never inside it, as callMethod takes resLock
				// before lock.
				synchronized(tts.resLock) {
					tts.resLock.notify();
				}
				synchronized(tts.lock) {
					try {
						tts.logger.debug("loqtts dispatcher waiting on lock");
						// Waiting releases lock, which lets callMethod set reqmet and param and
						// then notify. A request set before this thread got here is already in
						// reqmet, and is taken without waiting.
						while(tts.reqmet == -1) tts.lock.wait();
					} catch (InterruptedException ex) {
						return;
					}
				}
				tts.logger.debug("loqtts dispatcher got request");
				switch(tts.reqmet) {
					case stop:
						try {
							tts.Stop();
							tts.result = null;
						} catch(Exception e) {
							tts.result = e;
						}
						resnot();
						break;
					case setvol:
						try {
							tts.SetVolume(((Integer)tts.param).intValue());
							tts.result = null;
						} catch(Exception e) {
							tts.result = e;
						}
						resnot();
						break;
					case setspeed:
						try {
							tts.SetSpeed(((Integer)tts.param).intValue());
							tts.result = null;
						} catch(Exception e) {
							tts.result = e;
						}
						resnot();
						break;
					case setpitch:
						try {
							tts.SetPitch(((Integer)tts.param).intValue());
							tts.result = null;
						} catch(Exception e) {
							tts.result = e;
						}
						resnot();
						break;
					case say:
						try {
							tts.Say((String)tts.param);
							tts.result = null;
						} catch(Exception e) {
							tts.result = e;
						}
						resnot();
						break;
					case sayc:
						try {
							tts.SayComplete((String)tts.param);
							tts.result = null;
						} catch(Exception e) {
							tts.result = e;
						}
						resnot();
						break;
					case join:
						break;
					case getvol:
						try {
							// Values and exceptions share result; callMethod rethrows any
							// Exception it finds there.
							tts.result = new Integer(tts.GetVolume());
						} catch(Exception e) {
							tts.result = e;
						}
						resnot();
						break;
					case getspeed:
						try {
							tts.result = new Integer(tts.GetSpeed());
						} catch(Exception e) {
							tts.result = e;
						}
						resnot();
						break;
					case getptich:
						try {
							tts.result = new Integer(tts.GetPitch());
						} catch(Exception e) {
							tts.result = e;
						}
						resnot();
						break;
					case ass:
						try {
							tts.ActivateSubstitution((String)tts.param);
							tts.result = null;
						} catch(Exception e) {
							tts.result = e;
						}
						resnot();
						break;
					case dss:
						try {
							tts.DeactivateSubstitution();
							tts.result = null;
						} catch(Exception e) {
							tts.result = e;
						}
						resnot();
						break;
					case init:
						try {
							tts.Init();
							tts.result = null;
						} catch(Exception e) {
							tts.result = e;
						}
						resnot();
						break;
					default:
						tts.logger.error("loqtts dispatcher: unknown method requested!");
						break;
				}
			}
		}
	}
	private static final byte stop = 1, setvol = 2, setspeed = 3, setpitch = 4, say = 5, sayc = 6;
	private static final byte join = 7, getvol = 8, getspeed = 9, getptich = 10, ass = 11, dss = 12, init = 13;
	/**
	 * The pending request; -1 while there is none. The dispatcher sets it back to -1 when it posts
	 * the result.
	 */
	private byte reqmet = -1;
	private Object result, param;
	/**
	 * Starts the dispatcher, waits for its ready signal, then runs Init on the dispatcher thread.
	 * An interrupt restores the flag and construction continues.
	 */
	public LoquendoTTS() {
		logger.debug("LoquendoTTS constructor calling Init()");
		synchronized(resLock) {
			// Started while resLock is held, so its ready notify cannot come before the wait.
			new TTSThread(this).start();
			try {
				resLock.wait();
			} catch(InterruptedException ex) {
				Thread.currentThread().interrupt();
			}
		}
		callMethod(init, new Object[] {});
		logger.debug("LoquendoTTS initialized");
	}
	/**
	 * resLock is held from handover until wait, so the dispatcher's resnot, which needs resLock,
	 * cannot fire before this thread waits; the wait lasts until resnot has cleared reqmet. One
	 * caller at a time. A stored Exception comes back wrapped in RuntimeException.
	 */
	private synchronized Object callMethod(byte method, Object[] args) {
		logger.debug("loqtts callmethod");
		synchronized(resLock) {
			logger.debug("loqtts callmethod reslock acquired");
			synchronized(lock) {
				logger.debug("loqtts callmethod lock acquired");
				reqmet = method;
				// With no arguments, param keeps its previous value; the no-argument cases never
				// read it.
				if(args.length > 0) param = args[0];
				logger.debug("loqtts callmethod lock.notify");
				lock.notify();
			}
			try {
				logger.debug("loqtts callmethod waiting for result");
				while(reqmet != -1) resLock.wait();
			} catch(InterruptedException ex) {
				Thread.currentThread().interrupt();
			}
		}
		logger.debug("loqtts callmethod checking result");
		if(result instanceof Exception) {
			logger.debug("loqtts callmethod result is an exception!");
			throw new RuntimeException((Exception)result);
		}
		logger.debug("loqtts callmethod result ok");
		return result;
	}
	public void activateStringSubstitution(String fileName) {
	}
	public void deactivateStringSubstitution() {
		callMethod(dss, new Object[] {});
	}
	public int getPitch() {
		return ((Integer)callMethod(getptich, new Object[] {})).intValue();
	}
	public int getSpeed() {
		return ((Integer)callMethod(getspeed, new Object[] {})).intValue();
	}
	public int getVolume() {
		// native volume 0..100 mapped onto -2..2
		int nativeVolume = ((Integer)callMethod(getvol, new Object[] {})).intValue();
		// 0 maps to -2, 50 to 0, 100 to 2. The cast truncates toward zero, so 60 gives 0.4 and
		// returns 0.
		return (int)( nativeVolume / 100. * 4. - 2. );
	}
	public void join() throws java.lang.InterruptedException {
	}
	public synchronized void say(String textTosay) {
		logger.debug("loqtts say: '" + textTosay + "'");
		// Stops current speech first so the new text replaces it. Being synchronized keeps this
		// pair from interleaving with another say.
		callMethod(stop, new Object[] {});
		callMethod(say, new Object[] {textTosay});
	}
	public void sayComplete(String textTosay) throws java.lang.InterruptedException {
		sayComplete(textTosay, true);
	}
	public synchronized void sayComplete(String textTosay, boolean cancel) throws java.lang.InterruptedException {
		logger.debug("loqtts saycomp (" + cancel + ") : '" + textTosay + "'");
		if(cancel) callMethod(stop, new Object[] {});
		callMethod(sayc, new Object[] {textTosay});
	}
	public void setPitch(int pitch) {
		callMethod(setpitch, new Object[] {new Integer(pitch)});
	}
	public void setSpeed(int speed) {
		callMethod(setspeed, new Object[] {new Integer(speed)});
	}
	public void setVolume(int volume) {
		logger.debug("loqtts setspeed: " + ((25 * (volume + 2))));
		// Inverse of getVolume: -2 sends 0, 0 sends 50, 2 sends 100. Values outside -2..2 are not
		// clamped.
		callMethod(setvol, new Object[] {new Integer( (25 * (volume + 2)) )});
	}
	public void stop() {
		callMethod(stop, new Object[] {});
	}
	private native void Stop();
	private native void SetVolume(int i);
	private native void SetSpeed(int i);
	private native void SetPitch(int i);
	private native void SayComplete(String s);
	private native void Say(String s);
	private native int GetVolume();
	private native int GetSpeed();
	private native int GetPitch();
	private native void ActivateSubstitution(String s);
	private native void DeactivateSubstitution();
	private native int Init();
}
