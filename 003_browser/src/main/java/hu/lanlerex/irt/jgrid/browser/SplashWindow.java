package hu.lanlerex.irt.jgrid.browser;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.Window;

/**
 * A borderless window in the middle of the screen showing an image while the browser starts.
 */
class SplashWindow extends Window {

    private final Image image;

    private SplashWindow(Frame owner, Image image) {
        super(owner);
        this.image = image;
        MediaTracker tracker = new MediaTracker(this);
        tracker.addImage(image, 0);
        try {
            tracker.waitForID(0);
        } catch (InterruptedException e) {
        }
        int w = Math.max(image.getWidth(this), 1);
        int h = Math.max(image.getHeight(this), 1);
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        setBounds((screen.width - w) / 2, (screen.height - h) / 2, w, h);
    }

    public void paint(Graphics g) {
        g.drawImage(image, 0, 0, this);
    }

    /**
     * Shows the splash; disposing the returned frame closes it.
     */
    static Frame splash(Image image) {
        Frame owner = new Frame();
        SplashWindow window = new SplashWindow(owner, image);
        window.setVisible(true);
        return owner;
    }
}
