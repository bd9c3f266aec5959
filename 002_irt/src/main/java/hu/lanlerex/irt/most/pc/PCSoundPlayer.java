package hu.lanlerex.irt.most.pc;

import java.awt.Toolkit;
import java.io.File;

import most.sound.SoundPlayer;

/**
 * Only checks that the file exists and logs it; no sound is played.
 */
public class PCSoundPlayer implements SoundPlayer
{
  public PCSoundPlayer()
  {}

  public boolean play(String filename)
  {
    // Null or empty names return false without touching the file system. Otherwise the result is
    // true only if the file exists.
    if (filename == null || filename.equals(""))
      return false;

    File audio = new File(filename);
    if (audio.exists())
    {
      System.out.println("play filename: " + filename);
      return true;
    }
    else
      return false;
  }

  public void stop()
  {
  }

  public void beep()
  {
    Toolkit.getDefaultToolkit().beep();
  }
}
