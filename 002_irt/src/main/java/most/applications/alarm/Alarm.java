package most.applications.alarm;

import most.ui.BFrame;

/**
 * Only what most.pc.PC calls, so that it compiles: the application comes with issue 10 ("The braille
 * assistant's applications open from its menus").
 */
public class Alarm {
	public static Alarm instance(BFrame parent) {
		throw new UnsupportedOperationException("comes with issue 10");
	}

	public void open() {
		throw new UnsupportedOperationException("comes with issue 10");
	}
}
