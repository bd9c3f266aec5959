/*
 * Contract between the browser and a plugin: the init, start, stop and destroy lifecycle calls,
 * descriptive getters, and int constants for the plugin type and the lifecycle state.
 */
package hu.lanlerex.irt.jgrid.browser.plugin;

import javax.swing.Icon;

public interface Plugin {
    /**
     * Type values are distinct bits (1, 2, 4), so they can be combined with OR.
     */
    public static final int DAEMON_PLUGIN           = 0x1;
    public static final int CONSOLE_PLUGIN          = 0x2;
    public static final int UI_PLUGIN               = 0x4;
    
    /**
     * State values run from 0 to 4, and getState returns exactly one of them.
     */
    public static final int UNKNOWN                 = 0x0;
    public static final int INITIALIZED             = 0x1;
    public static final int RUNNING                 = 0x2;
    public static final int STOPPED                 = 0x3;
    public static final int DEAD                    = 0x4;
    
    /**
     * Please use init() to interact with the Browser!
     */
    void init(final BrowserContext context) throws PluginException;
    
    void start();
    
    void stop();
    
    void destroy();
    
    String getName();
    
    String getDescription();

    Icon getIcon();
    
    int getType();
    
    /** @see #INITIALIZED, #RUNNING... */
    int getState();
}
