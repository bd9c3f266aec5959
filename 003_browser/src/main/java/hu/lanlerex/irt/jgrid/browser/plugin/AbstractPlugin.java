/*
 * Gives Plugin implementations a base that holds the browser context, name, description, icon,
 * type and lifecycle state. The public lifecycle methods update the state and delegate the
 * plugin-specific work to the empty protected do* hooks, which subclasses override. The hooks can
 * only read browserContext after init has stored it, so init comes first.
 */
package hu.lanlerex.irt.jgrid.browser.plugin;

import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public abstract class AbstractPlugin implements Plugin {
    protected BrowserContext browserContext;
    
    protected int state;
    protected int type;
    protected String name;
    protected String description;
    protected Icon icon;

    /**
     * State and type stay at their default 0 (UNKNOWN), and the icon stays null.
     */
    public AbstractPlugin() {
        name = "<UNNAMED PLUGIN>";
        description = "<UNDESCRIBED>";
        icon = null;
    }
    
    protected AbstractPlugin(String name, String description, Icon icon, int type) {
        this.state = UNKNOWN;
        this.name = name;
        this.description = description;
        // A null icon becomes a blank, fully transparent 16x16 image, so getIcon never returns
        // null from this constructor.
        if ( icon == null )
            this.icon = new ImageIcon( new BufferedImage(16, 16, BufferedImage.TYPE_4BYTE_ABGR) );
        else
            this.icon = icon;
        this.type = type;
    }
    
    protected void doInit() {}
    
    protected void doStart() {}
    
    protected void doStop() {}
    
    protected void doDestroy() {}
    
    
    //---------------------
    // Plugin interface impl
    public void init(BrowserContext context) throws PluginException {
        browserContext = context;
        // Any Throwable from doInit, including an Error, is wrapped in PluginException, and the
        // state is then not set to INITIALIZED.
        try {
            doInit();
        }
        catch (Throwable ex) {
            throw new PluginException(ex);
        }
        state = INITIALIZED;
    }

    public void start() {
        // Only a second start is rejected; starting from UNKNOWN, STOPPED or DEAD is allowed.
        if ( state == RUNNING )
            throw new IllegalStateException();
        // The state is set before doStart runs, so it already reads RUNNING while a blocking
        // doStart is still executing.
        state = RUNNING;
        doStart();
    }
    
    public void destroy() {
        // A running plugin is stopped first, so doStop runs before doDestroy.
        if ( state == RUNNING )
            stop();
        doDestroy();
        state = DEAD;
    }
    
    public void stop() {
        // There is no state check here, so calling stop twice runs doStop twice.
        doStop();
        state = STOPPED;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Icon getIcon() {
        return icon;
    }

    public int getType() {
        return type;
    }
    
    public int getState() {
        return state;
    }
}
