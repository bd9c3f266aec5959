package hu.lanlerex.irt.jgrid.browser;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

/**
 *  Displays a ServiceIconListItem in a list
 *  background color is set for selected and unselected
 */
public class ServiceIconListItemRenderer extends JLabel implements ListCellRenderer{

  /**
   * One label instance paints every cell, so each call must set every property that can differ
   * between cells.
   */
  public ServiceIconListItemRenderer(){
    setHorizontalAlignment(SwingUtilities.CENTER);
    setVerticalAlignment(SwingUtilities.CENTER);
    setHorizontalTextPosition(SwingUtilities.CENTER);
    setVerticalTextPosition(SwingUtilities.BOTTOM); // icon above the text
    // The label must be opaque, or the background set for unselected cells is never painted.
    setOpaque(true);
  }

  /**
   *  Returns the item to display
   */
  public Component getListCellRendererComponent(
    JList list,
    Object value,            // value to display
    int index,               // cell index
    boolean isSelected,      // is the cell selected
    boolean cellHasFocus)    // the list and the cell have the focus
  {

    if (isSelected) {
      // The selection shows as a one-pixel rounded border in the list's selection colour.
      setBorder(new LineBorder(list.getSelectionBackground(), 1, true)); // rounded
      setForeground(list.getSelectionForeground());
    }
    else {
      setBorder( BorderFactory.createEmptyBorder( 2, 1, 2, 1 ) );
      setBackground(list.getBackground());
      setForeground(list.getForeground());
    }

    // The value must be a ServiceIconListItem; any other type throws ClassCastException.
    setIcon(((ServiceIconListItem)value).getIcon());
    // center the text and add html tag to wrap the text
    setText("<html><center>"+((ServiceIconListItem)value).getText()+"</center></html>");

    // Set the service label red if it is untrusted
    if (!((ServiceNodeObject)value).isTrusted()) setForeground(Color.RED);
    // Set the preferred size

    setPreferredSize(new Dimension(100, 120));

    // The red foreground for untrusted services is applied after the selection colours, so it wins
    // even when the cell is selected.
    return this;
  }

}
