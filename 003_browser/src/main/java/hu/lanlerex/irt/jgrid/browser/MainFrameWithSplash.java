package hu.lanlerex.irt.jgrid.browser;

import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;

/**
 * Starts the browser's {@link MainFrame} behind a splash window. Typing "r"
 * on standard input restarts the browser.
 */
public class MainFrameWithSplash {

    public static void main(String[] argv) {

	// find our splash image
	java.awt.Frame f = null;
    URL url = MainFrameWithSplash.class.getResource("/images/splash.png");
	if (url != null) {
        Image img = Toolkit.getDefaultToolkit().createImage(url);
	    // show the splash window
	    f = SplashWindow.splash(img);
	} else
	    System.err.println("Splash image not found");


	try {

	    // try to load the run-time class
	    Class appl = Class.forName("hu.lanlerex.irt.jgrid.browser.MainFrame");
	    Method main = appl.getMethod("main", new Class[] { String[].class });

	    // invoke 'main' static method, passing in the args.
	    main.invoke(null, new Object[] { argv });

	    // at this point, the application's initialization may be complete,
	    // but it may be running other threads, so we can't just do a System.exit.
	    if (f != null) f.hide();

        String s;  
        BufferedReader in =new BufferedReader(new InputStreamReader(System.in));  

        // Each line "r" restores the log streams and calls MainFrame's no-argument static restart.
        // The loop ends at end of input, which removes the splash.
        while ((s = in.readLine()) != null) {  
		    if (s.equals("r")) {
			    if (f != null) f.show();
                LogTabbedPane.getInstance().restoreStreams();
			    Class appl1 = Class.forName("hu.lanlerex.irt.jgrid.browser.MainFrame");
			    Method reinit = appl1.getMethod("restart", null);
			    // restart the application
			    reinit.invoke(null, null);
			    if (f != null) f.hide();
                        }
            }  
	} catch (IOException e) {
	    
	} catch (Throwable t) {
	    // Unwrap so the trace shows the exception thrown inside main or restart, not the
	    // reflection wrapper.
	    if (t instanceof InvocationTargetException) {
		t = ((InvocationTargetException)t).getTargetException();
	    }
	    t.printStackTrace();
	    System.err.flush();
	}

	// Lose the splash window (don't dispose it earlier or else
	// this window may no longer cover the app.)
	if (f != null) f.dispose();
    }
}
