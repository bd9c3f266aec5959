/*
 * Ignores the requested locale and builds a new PC main-menu frame on every call.
 */
package hu.lanlerex.irt.most.pc;

import java.util.Locale;

import most.ui.BFrame;
import most.ui.BFrameFactory;

public class MainApplicationFactory implements BFrameFactory
{
  public MainApplicationFactory()
  {}

  /**
   * Only instantiates a new BFrame.
   */
  public BFrame createBFrame(Locale locale)
  {
    return new PC();
  }


}
