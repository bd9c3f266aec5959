/*
 * An AWT canvas that outlines the braille keyboard's button polygons when drawing is switched on.
 * setButtons stores the polygons and asks for a repaint, while displayButtons only changes the
 * flag.
 */
package hu.lanlerex.irt.most.pda;

import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Polygon;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class PDACanvas
    extends Canvas
{

	static ResourceBundle res = ResourceBundle.getBundle("hu.lanlerex.irt.most.pda.pda_locale_res");

    private static final Logger logger = Logger.getLogger(PDACanvas.class);

    private boolean drawButtons = false;
    private Polygon[] buttons = null;

	/**
	 * Kirajzoltasokat jelzi ha true.
	 */
    public void displayButtons(boolean newState)
    {
        // No repaint is requested here, so a change shows at the next paint.
        drawButtons = newState;
    }

	/**
	 * A braille billentyûzethez tartozó poligonok.
	 */
    public void setButtons(Polygon[] newButtons)
    {
        buttons = newButtons;
        repaint();
    }

    public void paint(Graphics g)
    {
        // Nothing is drawn until polygons have been supplied through setButtons.
        if (buttons == null) return;

        logger.debug("paint");

        if (drawButtons)
        {
            for (int i = 0; i < buttons.length; i++)
            {
                g.drawPolygon(buttons[i]);
            }
        }
    }

}
