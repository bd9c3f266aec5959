package hu.lanlerex.irt.jgrid.browser;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.UIManager;

/**
 * Icons derived from those of the look and feel.
 */
class MetalIcons {

  /**
   * The tree's closed folder icon in gray.
   */
  static Icon getGrayFolderIcon() {
    Icon folder = UIManager.getIcon("Tree.closedIcon");
    BufferedImage image = new BufferedImage(folder.getIconWidth(), folder.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
    Graphics g = image.getGraphics();
    folder.paintIcon(null, g, 0, 0);
    g.dispose();
    return new ImageIcon(GrayFilter.createDisabledImage(image));
  }
}
