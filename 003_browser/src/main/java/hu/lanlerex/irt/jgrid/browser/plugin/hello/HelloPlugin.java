package hu.lanlerex.irt.jgrid.browser.plugin.hello;

import hu.lanlerex.irt.jgrid.browser.plugin.AbstractPlugin;
import hu.lanlerex.irt.jgrid.browser.plugin.Console;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.HashMap;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceItem;
import net.jini.lookup.ServiceDiscoveryEvent;
import net.jini.lookup.ServiceDiscoveryListener;
import net.jini.lookup.entry.Name;

/**
 * This daemon plugin runs a small command shell on its own console, inside doStart.
 */
public class HelloPlugin extends AbstractPlugin {
    Console console = null;
    BufferedReader in;
    PrintStream out;
    boolean running = false;
    
    HashMap strToCmd = new HashMap();
    
    public HelloPlugin() {
        super("HelloPlugin", "This is a demo HelloWorld-style plugin", null, DAEMON_PLUGIN);
    }
    
    /**
     * You might ask for the services using the getAvailableServices()
     * call on the BrowserContext.
     */
    protected void doInit() {
        System.out.println("HelloPlugin.doInit() started ");
        // The console streams are fetched once here, so doStart needs init to have run first.
        console = browserContext.createConsole(this);
        in = console.getInput();
        out = console.getOutput();
        
        // you might set the console window's title
        console.setTitle("HelloWorld Plugin Console");
    }
    
    /**
     * The title shows the service count, recomputed on every add or remove. Changes leave it as it
     * is.
     */
    class SDListener implements ServiceDiscoveryListener {
        public void serviceAdded(ServiceDiscoveryEvent event) {
            console.setTitle("HelloWorld Plugin Console - "+
                browserContext.getAvailableServices().length+" services available");
        }

        public void serviceChanged(ServiceDiscoveryEvent event) {
        }

        public void serviceRemoved(ServiceDiscoveryEvent event) {
            console.setTitle("HelloWorld Plugin Console - "+
                browserContext.getAvailableServices().length+" services available");
        }
    }
    
    protected void doStart() {
        browserContext.getLoggerPanel().logMessage("HelloPlugin started");
        running = true;

        // you might want to listen to service discovery events
        browserContext.addDiscoveryListener( new SDListener() );
        
        // Okay, let's do something very dumb here. A Shell.
        try {
            ver();
            // freeMemory is in bytes, e.g. 2097152 bytes prints as 2048KB.
            out.println((Runtime.getRuntime().freeMemory()/1024)+"KB free, "+
                browserContext.getAvailableServices().length+" services available");
            out.println("READY.");
            
            // This loop runs on the thread that called start, so start returns only on exit, at the
            // end of the input, or after doStop clears running and the pending readLine returns.
            for(;running;) {
                out.print("grid> ");
                String s = in.readLine();
                // At the end of the input the shell stops as on exit.
                if (s == null) {
                    stop();
                    break;
                }
                // A line of only spaces splits to an empty array and is skipped. An empty line
                // gives one empty element and reaches the equals("") branch.
                String cmd[] = s.split(" +");
                if ( cmd.length == 0 )   continue;
                
                // Most commands match a prefix of the whole line, so "helpme" runs help; only list
                // compares the first word exactly.
                if (s.toLowerCase().startsWith("hello"))
                    hello();
                else if (s.toLowerCase().startsWith("help"))
                    help();
                else if (s.toLowerCase().startsWith("ver"))
                    ver();
                else if (cmd[0].toLowerCase().equals("list")) {
                    // At most one filter word is accepted; "list a b" lists everything.
                    if ( cmd.length == 2 )
                        list(cmd[1]);
                    else
                        list("");
                }
                else if (s.toLowerCase().equals(""))
                    ;
                else if (s.toLowerCase().startsWith("clear") )
                    clear();
                else if (s.toLowerCase().startsWith("exit")) {
                    // bye waits for one more line before the shell ends; the plugin stops, so
                    // it can be started again.
                    bye();
                    stop();
                    break;
                }
                else
                    error(s);
            }
        }
        catch (IOException e) {}
    }

    private void bye() throws IOException {
        out.println("Bye!");
        out.print("Press ENTER to exit...");
        in.readLine();
    }

    private void hello() {
        out.println("Greetings to you too!");
    }

    private void help() {
        out.println("help, what?");
    }

    private void clear() {
        console.clear();
        ver();
    }
    
    /**
     * Returns the first Name attribute's value, or "" if there is none.
     */
    private String getName(ServiceItem it) {
        Entry attrs[] = it.attributeSets;
        for ( int i = 0; i < attrs.length; i++ )
            if ( attrs[i] instanceof Name )
                return ((Name)attrs[i]).name;
        return "";
    }

    private void list(String sname) {
        ServiceItem svcs[] = browserContext.getAvailableServices(); 
        if ( svcs.length != 0 ) {
            out.println("Service list:");
            for ( int i = 0; i < svcs.length; i++ ) {
                String name = getName(svcs[i]);
                // This is a case-insensitive substring match. An empty filter matches every
                // service, e.g. "reg" matches "Registrar".
                if ( name.toLowerCase().indexOf(sname.toLowerCase()) != -1 )
                    out.println(svcs[i].serviceID+
                        "        "+getName(svcs[i]));
            }
        }
        else {
            out.println("No services.");
        }
    }

    private void ver() {
        out.println("JGrid Operating System v1.0");
    }

    private void error(String s) {
        out.println("Unsupported command: "+s);
    }
    
    protected void doStop() {
        browserContext.getLoggerPanel().logMessage("HelloPlugin stopped");
        
        // In this simple code we will NOT check if someone is reading ReadLine() here.
        
        running = false;
    }
    
    protected void doDestroy() {
        browserContext.getLoggerPanel().logMessage("HelloPlugin destroyed");

        // You could handle the removeDiscoveryListener call here as well.
    }
}
