package hu.lanlerex.irt.jgrid.browser.plugin;

/**
 * A plugin could not be initialised; the cause tells why.
 */
public class PluginException extends Exception {

    private static final long serialVersionUID = 1L;

    public PluginException(Throwable cause) {
        super(cause);
    }
}
