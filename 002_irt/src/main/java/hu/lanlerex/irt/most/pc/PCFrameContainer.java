/*
 * Shows the emulated device screen in an AWT Frame that holds a PDACanvas of the given size. Every
 * key event from the frame or canvas, and every Braille keyboard event, goes to the currently
 * active BFrame. setActiveFrame must be called before input arrives, because the listeners use
 * activeFrame without a null check.
 */
package hu.lanlerex.irt.most.pc;

import hu.lanlerex.irt.most.pda.PDACanvas;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import most.FrameContainer;
import most.braille.BrailleEvent;
import most.braille.BrailleKeyListener;
import most.braille.BrailleKeyboard;
import most.ui.BFrame;

import org.apache.log4j.Logger;

public class PCFrameContainer implements FrameContainer
{
  private final static Logger logger = Logger.getLogger(PCFrameContainer.class);
  private final Frame frame;
  private final PDACanvas canvas;
  private final Dimension dimension;
  private final KeyEventFilter eventFilter;
  private BrailleKeyboard bKeyboard;
  /**
   * A single listener instance, subscribed to whichever keyboard addBrailleKeyboard receives.
   */
  private final BrailleKeyListener brailleEventListener = new BrailleEventListener();
  private BFrame activeFrame;

  public PCFrameContainer(int width, int height, boolean displayButtons)
  {
    eventFilter = new KeyEventFilter();
    frame = new Frame();
    canvas = new PDACanvas();

    canvas.displayButtons(displayButtons);
    dimension = new Dimension(width, height);
    canvas.setSize(dimension);

    // add event listeners
    frame.addKeyListener(eventFilter);
    canvas.addKeyListener(eventFilter);

    frame.add(canvas);
    frame.pack();

  }

  public Frame getFrame()
  {
    return frame;
  }

  public void addBrailleKeyboard(BrailleKeyboard listener)
  {
    // The canvas draws the keyboard's buttons and passes its mouse events to the keyboard. The
    // keyboard's Braille events then come back through brailleEventListener.
    canvas.setButtons(listener.getButtons());
    canvas.addMouseListener(listener);
    bKeyboard = listener;
    bKeyboard.addBrailleKeyListener(brailleEventListener);
  }

  public void setActiveFrame(BFrame bFrame)
  {
    activeFrame = bFrame;
  }

  public BFrame getActiveFrame()
  {
    return activeFrame;
  }

  public void setMainApplication(BFrame mainApplication)
  {
  }

  private class KeyEventFilter implements KeyListener
  {
    public void keyTyped(KeyEvent e)
    {
      activeFrame.addEvent(e);;
    }

    public void keyPressed(KeyEvent e)
    {
      activeFrame.addEvent(e);
    }

    public void keyReleased(KeyEvent e)
    {
      activeFrame.addEvent(e);
    }
  }

  private class BrailleEventListener implements BrailleKeyListener
  {
    /**
     * Button presses are queued on the active frame like key events, while Braille key presses
     * call its handler directly.
     */
    public void buttonPressed(BrailleEvent evt)
    {
      activeFrame.addEvent(evt);
    }

    public void brailleKeyPressed(BrailleEvent evt)
    {
      activeFrame.brailleKeyPressed(evt);
    }

  }
  
}
