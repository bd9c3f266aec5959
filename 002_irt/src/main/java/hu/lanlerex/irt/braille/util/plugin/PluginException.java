package hu.lanlerex.irt.braille.util.plugin;

/**
 * A plugin could not be made or set up.
 */
public class PluginException extends Exception {
}
