/*
 * Plays WAV files through native methods and is exposed as one shared instance. play checks that
 * the file exists and passes its canonical path to the native Play. beep falls back to the native
 * beep when the click sound is missing. test and main run a maximum-priority thread that plays one
 * sound repeatedly.
 */
package hu.lanlerex.irt.most.pda;

import java.io.File;
import java.io.IOException;

import most.sound.SoundPlayer;

import org.apache.log4j.Logger;

public class PDASoundPlayer
    implements SoundPlayer
{

	private static Logger logger = Logger.getLogger(PDASoundPlayer.class);

    /**
     * The shared player that PDASoundPlayerFactory hands out.
     */
    public static PDASoundPlayer instance = new PDASoundPlayer();

    private PDASoundPlayer()
    {}

	/**
	 * Natív hívás.
	 */
    private native void Play(String wavFile);
    private native void Stop();
    private native void Beep();

	/**
	 * Lejátssza a kattintás hangját; ha nem sikerül, a natív Beep() hívódik.
	 */
    public void beep()
    {

      if(!play("/most2/sounds/click.wav")) Beep();
    }

    /**
     * Returns false only when the file does not exist, and true otherwise.
     */
    public boolean play(String filename)
    {
       	File f = null;

        if(!(f = new File(filename)).exists())
           return false;

        try
        {
            Play(f.getCanonicalPath());
        }
        catch(IOException e){};

        return true;
    }

    public void stop()
    {
        Stop();
    }
      
    public void test()
    {
        // The worker plays 50 times with a 50 ms sleep between calls, which is about 2.5 s of
        // sleeping plus playback time.
        SoundThread worker = new SoundThread(this);
        worker.setPriority(Thread.MAX_PRIORITY);
        worker.start();
    }
    
    public static void main(String args[])
    {
        // main builds its own player, separate from the shared instance.
        PDASoundPlayer sp = new PDASoundPlayer();
        sp.test();
    }
    
    static class SoundThread
        extends Thread
    {
        private final PDASoundPlayer player;
        
        SoundThread(PDASoundPlayer player)
        {
            this.player = player;
        }
        
        public void run()
        {
            for(int i=0; i<50; ++i)
            {
                // Calls the native Play directly, which skips the existence check in play.
                player.Play("\\most2\\sounds\\negyszog.wav");
                try
                {
                    sleep(50);
                }
                catch(Exception e)
                {}
            }
        }
    }
}
