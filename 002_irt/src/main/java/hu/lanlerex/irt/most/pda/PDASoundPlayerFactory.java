/*
 * Returns the same shared PDASoundPlayer instance on every call.
 */
package hu.lanlerex.irt.most.pda;

import most.sound.SoundPlayer;
import most.sound.SoundPlayerFactory;

public class PDASoundPlayerFactory
    implements SoundPlayerFactory
{
    public SoundPlayer createSoundPlayer()
    {
        return PDASoundPlayer.instance;
    }
}
