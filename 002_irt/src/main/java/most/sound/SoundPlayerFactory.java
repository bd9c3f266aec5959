/*
 * Creates the player that plays sound files, stops them and beeps.
 */
package most.sound;

public interface SoundPlayerFactory {
	SoundPlayer createSoundPlayer();
}
