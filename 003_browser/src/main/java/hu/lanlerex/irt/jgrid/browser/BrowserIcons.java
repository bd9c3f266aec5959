/*
 * Holds the browser's shared icons as static constants, each loaded once from an image under
 * /images/ on the class path when the class is first initialised. Every constant is built by
 * getIcon, so adding an icon means adding one constant with its resource path.
 */
package hu.lanlerex.irt.jgrid.browser;

import javax.swing.ImageIcon;

public class BrowserIcons
{
	public final static ImageIcon BulletIcon = getIcon("/images/bullet.gif");

	public final static ImageIcon GrayBulletIcon =
		getIcon("/images/graybullet.gif");

	public final static ImageIcon UIIcon = getIcon("/images/bullet_ui.gif");

	public final static ImageIcon GrayUIIcon =
		getIcon("/images/gray_bullet_ui.gif");

	public final static ImageIcon BracketsOrIcon =
		getIcon("/images/brackets_or.gif");

	public final static ImageIcon BracketsAndIcon =
		getIcon("/images/brackets_and.gif");

	public final static ImageIcon SmallBulletIcon =
		getIcon("/images/smallbullet.gif");

	public final static ImageIcon FilterIcon = getIcon("/images/filter.gif");

	public final static ImageIcon StopMulticastBtnIcon =
		getIcon("/images/Refresh24.gif");

	public final static ImageIcon StartMulticastBtnIcon =
		getIcon("/images/Stop24.gif");

	public final static ImageIcon ClearLocatorsBtnIcon =
		getIcon("/images/Delete24.gif");

	public final static ImageIcon StopGapDiscoveryBtnIcon =
		getIcon("/images/StopGap.gif");

	public final static ImageIcon StartGapDiscoveryBtnIcon =
		getIcon("/images/StartGap.gif");

	public final static ImageIcon PendingGapDiscoveryBtnIcon =
		getIcon("/images/PendingGap.gif");

	public final static ImageIcon UnknownServiceIcon =
		getIcon("/images/unknownservice.gif");

	public final static ImageIcon UnknownUIServiceIcon =
		getIcon("/images/unknownuiservice.gif");

	public final static ImageIcon JGridServiceIcon =
		getIcon("/images/jgridservice.gif");

	public final static ImageIcon JGridUIServiceIcon =
		getIcon("/images/jgriduiservice.gif");

	public final static ImageIcon JGridLoginBtnIcon =
		getIcon("/images/login.gif");

	public final static ImageIcon JGridLogoutBtnIcon =
		getIcon("/images/logout.gif");

	/**
	 * The path starts with a slash, so it is resolved from the class path root; the returned icon
	 * is shared by everything that reads these constants.
	 */
	private static ImageIcon getIcon(final String path)
	{
		return new ImageIcon(BrowserIcons.class.getResource(path));
	}
}
