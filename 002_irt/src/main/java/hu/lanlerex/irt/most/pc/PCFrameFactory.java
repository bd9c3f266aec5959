/*
 * Reads the screen size and the button-drawing flag from the resources.PDA bundle and builds a
 * PCFrameContainer from them. The bundle is loaded once, for the default locale, when the class
 * initialises, and a missing bundle ends the process with status 1.
 */
package hu.lanlerex.irt.most.pc;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import most.FrameContainer;
import most.FrameFactory;

public class PCFrameFactory implements FrameFactory
{
  private static ResourceBundle resources;

  static
  {
    try
    {
      resources = ResourceBundle.getBundle("resources.PDA", Locale.getDefault());
    }
    catch (MissingResourceException mre)
    {
      System.err.println("resources/PDA.properties not found");
      System.exit(1);
    }
  }

  public PCFrameFactory()
  {}

  public FrameContainer createFrameContainer()
  {
    int width = Integer.parseInt(resources.getString("most.pda.screen.width"));
    int height = Integer.parseInt(resources.getString("most.pda.screen.height"));
    // Boolean parsing gives true only for "true" in any letter case, so "TRUE" gives true and
    // "yes" gives false.
    boolean displayButtons = (new Boolean(resources.getString("most.pda.screen.drawButtons"))).booleanValue();

    return new PCFrameContainer(width, height, displayButtons);
  }
}
