/*
 * Returns the player from most.applications.mplayer.MP3Player.getInstance() on every call, rather
 * than constructing one.
 */
package hu.lanlerex.irt.most.pda;

import most.sound.MP3Player;
import most.sound.MP3PlayerFactory;

public class PDAMP3PlayerFactory
    implements MP3PlayerFactory
{
    public MP3Player createMP3Player()
    {
        return most.applications.mplayer.MP3Player.getInstance();
    }
}
