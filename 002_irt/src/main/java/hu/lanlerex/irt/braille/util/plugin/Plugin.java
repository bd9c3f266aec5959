/*
 * Contract PluginManager uses to list a plugin in a menu and open it.
 */
package hu.lanlerex.irt.braille.util.plugin;

public interface Plugin {
    void open();

    String getName();

    String getDescription();

    String getAudioFile();
}
