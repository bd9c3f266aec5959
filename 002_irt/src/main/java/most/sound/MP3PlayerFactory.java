/*
 * Creates an MP3 player, whose getStatus reports 1 while it plays.
 */
package most.sound;

public interface MP3PlayerFactory {
	MP3Player createMP3Player();
}
