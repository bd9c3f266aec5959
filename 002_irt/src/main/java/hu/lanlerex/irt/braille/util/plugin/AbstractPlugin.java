/*
 * Base frame for plugins that keeps the name, description and audio file PluginManager reads to
 * build a menu item, and gives each subclass a logger named after its concrete class.
 */
package hu.lanlerex.irt.braille.util.plugin;

import most.ui.BFrame;

import org.apache.log4j.Logger;

public abstract class AbstractPlugin extends BFrame implements Plugin {
    /**
     * Shared counter naming plugins built with the one-argument constructor PLUGIN0, PLUGIN1 and
     * so on.
     */
    private static int num = 0;

    protected int state;

    protected String description;

    protected String audioFile;

    protected Logger logger;

    public AbstractPlugin(BFrame parent) throws PluginException {
        this(parent, "PLUGIN" + (num++), "<UNDESCRIBED>", "");
    }

    protected AbstractPlugin(BFrame parent, String name, String description) {
        this(parent, name, description, "");
    }

    protected AbstractPlugin(BFrame parent, String name, String description, String audioFile) {
        super(parent, name);
        this.description = description;
        this.audioFile = audioFile;
        logger = Logger.getLogger(this.getClass());
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getAudioFile() {
        return audioFile;
    }
}
