/*
 * Builds a new TestFrame on every call, ignoring the requested locale.
 */
package hu.lanlerex.irt;

import java.util.Locale;

import most.ui.BFrame;
import most.ui.BFrameFactory;

public class TestApplicationFactory implements BFrameFactory {

	public BFrame createBFrame(Locale locale) {
		return new TestFrame();
	}

}
