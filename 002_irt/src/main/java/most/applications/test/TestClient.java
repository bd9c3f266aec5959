package most.applications.test;

import most.ui.BFrame;

/**
 * Only what most.pc.PC calls, so that it compiles: the application comes with issue 10 ("The braille
 * assistant's applications open from its menus").
 */
public class TestClient {
	public TestClient(BFrame parent) {
	}

	public void open() {
		throw new UnsupportedOperationException("comes with issue 10");
	}
}
