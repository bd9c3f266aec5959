package most.applications.calculator;

import most.ui.BFrame;

/**
 * Only what most.pc.PC calls, so that it compiles: the application comes with issue 10 ("The braille
 * assistant's applications open from its menus").
 */
public class Calculator {
	public Calculator(BFrame parent) {
	}

	public void open() {
		throw new UnsupportedOperationException("comes with issue 10");
	}
}
