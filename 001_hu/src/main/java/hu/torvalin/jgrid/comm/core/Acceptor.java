package hu.torvalin.jgrid.comm.core;

import hu.torvalin.jgrid.comm.RunnableManagedComponent;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Listens for incoming TCP connections and hands each accepted one to the MessageDispatcher as an
 * InboundLink. body() binds non-blocking server channels and registers them for accept on one
 * selector, then loops until the state leaves RUNNING. The channels are bound either to the
 * configured host[:port] entries or to every address of every network interface on localPort.
 * shutdown() sets STOPPING, and postShutdown then wakes the selector so the blocked select returns
 * and the loop ends. Afterwards the inherited run() calls cleanupFinally, which closes the
 * selector and the bound channels.
 */
public class Acceptor extends RunnableManagedComponent
{
  private static final String LOCAL_CONNECTION = MessageDispatcher.class.getName() + ".localConnection";
  private final MessageDispatcher msd;
  private final int localPort;
  private Selector acceptSelector;
  private Logger log;
  private Vector connections;

  public Acceptor(MessageDispatcher msd, int localPort, String name)
  {
    super(name);
    this.localPort = localPort;
    this.msd = msd;
    this.log = Logger.getLogger(getClass().getName());
    this.connections = new Vector();
    Level logLevel = null;
    Properties config = msd.getConfig();
    String logLevelKey = getClass().getName() + ".logLevel";
    if (config.containsKey(logLevelKey)) {
      String logLevelString = config.getProperty(getClass().getName() + ".logLevel");
      logLevel = Level.parse(logLevelString);
    }
    // With no '.logLevel' entry the level stays null, so the logger takes its parent's level. A
    // value that Level.parse cannot read makes the constructor throw.
    this.log.setLevel(logLevel);
    if (this.log.isLoggable(Level.FINEST))
      this.log.finest(name + ": instance created on port " + localPort);
  }

  protected void body() throws IOException {
    openSockets();
    if (this.log.isLoggable(Level.FINE))
      this.log.fine(getName() + ": is up and running.");
    // select() blocks until a channel can accept or wakeup() is called. A return of 0 only leads
    // to the state being checked again.
    while (RUNNING == getState())
      if (this.acceptSelector.select() > 0)
        acceptConnections();
  }

  private void openSockets()
    throws IOException
  {
    this.acceptSelector = Selector.open();

    Properties config = this.msd.getConfig();

    // Configured "host[:port]" entries are numbered from 1; otherwise every local address is used
    if (config.containsKey(LOCAL_CONNECTION + ".1")) {
      String host;

      // Entries must be numbered without gaps, because the loop stops at the first missing index.
      // For example, 'h:6000' binds h on port 6000, while 'h' alone uses localPort. A bind failure
      // or a non-numeric port here is not caught and ends body().
      for (int i = 1; config.containsKey(LOCAL_CONNECTION + "." + i); i++) {
        int port;
        String conn = config.getProperty(LOCAL_CONNECTION + "." + i);
        int colon = conn.indexOf(':');
        if (-1 == colon) {
          host = conn;
          port = this.localPort;
        } else {
          host = conn.substring(0, colon);
          port = Integer.parseInt(conn.substring(colon + 1));
        }
        openSocket(host, port);
      }
    }
    else
    {
      Enumeration ifs = NetworkInterface.getNetworkInterfaces();
      while (ifs.hasMoreElements()) {
        NetworkInterface nif = (NetworkInterface)ifs.nextElement();
        Enumeration ips = nif.getInetAddresses();
        while (ips.hasMoreElements()) {
          InetAddress ia = (InetAddress)ips.nextElement();
          // Unlike the configured case, a failure on one address is only logged, so the acceptor
          // still serves the addresses that did bind.
          try {
            openSocket(ia.getHostAddress(), this.localPort);
          } catch (IOException e) {
            this.log.log(Level.WARNING, "Failed to open socket", new Object[] { nif, ia, new Integer(this.localPort), e });
          }
        }
      }
    }
  }

  private void openSocket(String host, int port)
    throws IOException
  {
    ServerSocketChannel ssc = ServerSocketChannel.open();
    ssc.configureBlocking(false);
    InetSocketAddress isa = new InetSocketAddress(host, port);
    ssc.socket().bind(isa);
    this.log.log(Level.FINE, "Created server socket.", new Object[] { host + ":" + port, isa, ssc.socket() });
    // The non-blocking mode set above is required before a channel can be registered with a
    // selector.
    ssc.register(this.acceptSelector, SelectionKey.OP_ACCEPT);
    this.connections.add(ssc);
  }

  protected void cleanupFinally()
  {
    try
    {
      if (this.acceptSelector != null)
        this.acceptSelector.close();
      for (Iterator i = this.connections.iterator(); i.hasNext(); )
        ((ServerSocketChannel)i.next()).close();
    }
    catch (IOException ignore)
    {
    }
  }

  private void acceptConnections()
  {
    Set readyKeys = this.acceptSelector.selectedKeys();
    Iterator i = readyKeys.iterator();
    while (i.hasNext()) {
      SelectionKey sk = (SelectionKey)i.next();
      // The selector does not remove keys from its selected set itself. Without this removal, the
      // same key would be handled again after the next select.
      i.remove();
      ServerSocketChannel nextReady = (ServerSocketChannel)sk.channel();
      try {
        SocketChannel s = nextReady.accept();
        InboundLink l = new InboundLink(s);
        this.msd.addLink(l);
        if (this.log.isLoggable(Level.FINER))
          this.log.log(Level.FINER, "Connection accepted", l);
      }
      catch (IOException ignore)
      {
        // A failed accept is logged and skipped, so the other ready keys and the accept loop carry
        // on.
        this.log.log(Level.FINE, "Error when accepting connection.", ignore);
      }
    }
  }

  protected void postShutdown() {
    this.acceptSelector.wakeup();
  }
}
