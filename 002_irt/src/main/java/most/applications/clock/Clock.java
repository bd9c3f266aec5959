package most.applications.clock;

import most.ui.BFrame;

/**
 * Only what most.pc.PC calls, so that it compiles: the application comes with issue 10 ("The braille
 * assistant's applications open from its menus").
 */
public class Clock {
	public static BFrame instance(BFrame parent) {
		throw new UnsupportedOperationException("comes with issue 10");
	}
}
