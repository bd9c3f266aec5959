package most.applications.addrbook;

import most.ui.BFrame;

/**
 * Only what most.pc.PC calls, so that it compiles: the application comes with issue 10 ("The braille
 * assistant's applications open from its menus").
 */
public class AddrBook {
	public static final AddrBook instance = new AddrBook();

	public void open(BFrame parent) {
		throw new UnsupportedOperationException("comes with issue 10");
	}
}
