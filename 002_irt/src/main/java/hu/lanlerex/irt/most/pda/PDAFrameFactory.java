/*
 * Reads device settings from the PDA properties bundle, copies the optional ones into static
 * Context fields, and builds a PDAFrameContainer from the screen size, the button-drawing flag and
 * the ipaq flag. A missing bundle ends the JVM with exit code 1 when the class loads.
 */
package hu.lanlerex.irt.most.pda;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import most.FrameContainer;
import most.FrameFactory;
import most.system.Context;

public class PDAFrameFactory
    implements FrameFactory
{
	private static ResourceBundle resources;

	static {
		try {
			resources = ResourceBundle.getBundle("resources.PDA", Locale.getDefault());
		}
		catch (MissingResourceException mre) {
			System.err.println("resources/PDA.properties not found");
			System.exit(1);
		}
	}

	public FrameContainer createFrameContainer()
	{
		// Width, height and drawButtons are required. A missing key throws
		// MissingResourceException, and a non-numeric size throws NumberFormatException.
		int width = Integer.parseInt(PDAFrameFactory.resources.getString("most.pda.screen.width"));
		int height = Integer.parseInt(PDAFrameFactory.resources.getString("most.pda.screen.height"));

		// new Boolean(String) is true only for the text true in any letter case; any other text
		// gives false.
		boolean displayButtons = new Boolean(PDAFrameFactory.resources
				.getString("most.pda.screen.drawButtons"));

		// Each optional key keeps the default set just before its try block when it is absent.
		boolean ipaqLayout = false;
		try {
			ipaqLayout = new Boolean(PDAFrameFactory.resources.getString("most.pda.layout.ipaq"));
		}
		catch (MissingResourceException e) {}

		Context.ipaqLayout = ipaqLayout;

		boolean asus535 = false;
		try {
			asus535 = new Boolean(PDAFrameFactory.resources.getString("most.pda.model.asus535"));
		}
		catch (MissingResourceException e) {}

		Context.asus535 = asus535;

		String storageCardPath = "/Storage Card";
		try {
			storageCardPath = PDAFrameFactory.resources.getString("most.storageCardPath");
		}
		catch (MissingResourceException e) {}

		Context.storageCardPath = storageCardPath;

		boolean playDebugSounds = false;
		try {
			playDebugSounds = new Boolean(PDAFrameFactory.resources.getString("most.pda.playDebugSounds"));
		}
		catch (MissingResourceException e) {}

		Context.playDebugSounds = playDebugSounds;
		
		// All the Context fields above are assigned before the container is constructed.
		return new PDAFrameContainer(width, height, displayButtons,  ipaqLayout);
	}
}
