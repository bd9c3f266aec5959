/*
 * Builds a new PDA frame on every call, and the locale argument is ignored.
 */
package hu.lanlerex.irt.most.pda;

import java.util.Locale;

import most.ui.BFrame;
import most.ui.BFrameFactory;

public class MainApplicationFactory implements BFrameFactory
{
	public BFrame createBFrame(Locale locale)
	{
		return new PDA();
    }
}
