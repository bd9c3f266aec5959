/*
 * Stand-in for the handheld's hard keys (a device): its application buttons, codes 193..198, each
 * reporting a press to the listeners added for its code. On this machine the keys F1..F6 pressed in
 * a window of the program are those buttons: they are taken from the window and reported as
 * 193..198. press reports a press from code.
 */
package com.ibm.ive.ui.hardkeys;

import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class HardKeys {
	private static HardKeys instance;
	private final Map<Integer, List<HardKeyListener>> listeners = new ConcurrentHashMap<Integer, List<HardKeyListener>>();

	public static synchronized HardKeys getInstance() {
		if (instance == null) instance = new HardKeys();
		return instance;
	}

	private HardKeys() {
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(new KeyEventDispatcher() {
			public boolean dispatchKeyEvent(KeyEvent e) {
				if (e.getKeyCode() < KeyEvent.VK_F1 || e.getKeyCode() > KeyEvent.VK_F6) return false;
				if (e.getID() == KeyEvent.KEY_PRESSED) press(193 + e.getKeyCode() - KeyEvent.VK_F1);
				return true;
			}
		});
	}

	public void addListener(int keyCode, HardKeyListener listener) {
		listeners.computeIfAbsent(keyCode, k -> new CopyOnWriteArrayList<HardKeyListener>()).add(listener);
	}

	/**
	 * The hard key keyCode is pressed.
	 */
	public void press(int keyCode) {
		for (HardKeyListener l : listeners.getOrDefault(keyCode, new CopyOnWriteArrayList<HardKeyListener>())) l.keyPressed(keyCode);
	}
}
