/*
 * Returns a new PCSoundPlayer on each call, so players are never shared between callers.
 */
package hu.lanlerex.irt.most.pc;

import most.sound.SoundPlayer;
import most.sound.SoundPlayerFactory;

public class PCSoundPlayerFactory implements SoundPlayerFactory
{
  public  PCSoundPlayerFactory()
  {
  }

  public SoundPlayer createSoundPlayer()
  {
    return new PCSoundPlayer();
  }
}
