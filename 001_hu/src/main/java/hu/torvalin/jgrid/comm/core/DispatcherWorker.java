/*
 * Runs one thread that reads incoming data from each registered link and passes it to the
 * MessageDispatcher. Other threads call addLink and removeLink, which only queue the link and wake
 * the selector. The worker thread applies those queues itself in processPending: it registers new
 * channels for reading, closes removed ones, and calls receiveData for each readable link.
 * shutdown() sets STOPPING, and postShutdown wakes the selector so the loop ends. The selector is
 * then closed and the link table cleared.
 */
package hu.torvalin.jgrid.comm.core;

import hu.torvalin.jgrid.comm.RunnableManagedComponent;

import java.io.IOException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Internal class of the MessageDispatcher. Reads messages from the links
 * (connections) and collects them.
 */
class DispatcherWorker extends RunnableManagedComponent {

	/**
	 * Links keyed by remote node. Entries are put, removed and cleared only from methods that run
	 * on the worker thread.
	 */
	private final LinkManager links;

	/** Scheduled for addition. */
	private final LinkedList add;

	/** Scheduled for removal. */
	private final LinkedList remove;

	private final MessageDispatcher msd;

	private Selector selector;

	DispatcherWorker(MessageDispatcher msd, String name) throws IOException {
		super(name);
		this.msd = msd;
		this.links = new LinkManager(300000);
		this.add = new LinkedList();
		this.remove = new LinkedList();
		this.selector = Selector.open();
		this.log = Logger.getLogger(getClass().getName());
		Level logLevel = null;
		Properties config = msd.getConfig();
		String logLevelKey = getClass().getName() + ".logLevel";
		if (config.containsKey(logLevelKey)) {
			String logLevelString = config.getProperty(getClass().getName()
					+ ".logLevel");
			logLevel = Level.parse(logLevelString);
		}
		// A missing '.logLevel' entry leaves the level null, so the logger takes its parent's
		// level.
		this.log.setLevel(logLevel);
	}

	/*
	 * Schedules the Link for adding to the internal list of links.
	 */
	void addLink(Link link) {
		synchronized (this.add) {
			this.add.add(link);
		}
		if (log.isLoggable(Level.FINEST))
			log.log(Level.FINEST, "Schedule link for addition", new Object[] {
					getClass().getName(), getName(), link });
		// Registering a channel blocks while another thread is inside select() on the same
		// selector. So the link is only queued here, and the wakeup makes the worker apply it
		// soon.
		this.selector.wakeup();
	}

	/*
	 * Schedules the Link for removing from the internal list of links.
	 */
	void removeLink(Link link) {
		synchronized (this.remove) {
			this.remove.add(link);
		}
		if (log.isLoggable(Level.FINEST))
			log.log(Level.FINEST, "Schedule link for removal", new Object[] {
					getClass().getName(), getName(), link });
		this.selector.wakeup();
	}

	/*
	 * Interrupts the thread in the select() method.
	 */
	@Override
	protected void postShutdown() {
		this.selector.wakeup();
	}

	/**
	 * Reads the selected links and processes the pending additions and
	 * removals while the component is running.
	 */
	@Override
	protected void body() {
		log.log(Level.FINE, "Up and running", new Object[] {getClass().getName(), getName()});
		while (RUNNING == getState()) {
			try {
				// Returns when a link is readable or when addLink, removeLink or shutdown calls
				// wakeup. In the wakeup case n may be 0.
				int n = selector.select();
				if (log.isLoggable(Level.FINEST))
					log.finest("select returned: " + n);
				if (n > 0) {
					processSelectedLinks();
				}
				// Runs after every wakeup, even with no readable links, so queued changes are
				// applied.
				processPending();
			} catch (IOException ioe) {
				// IOExceptions are logged, and the loop carries on while the state is RUNNING.
				log.log(Level.FINEST, "Ignoring exception", new Object[] {
						getClass().getName(), getName(), ioe });
			}
		}
		try {
			this.selector.close();
		} catch (IOException ioe) {
			// ignore it
		}
		log.log(Level.FINE, "Terminated", new Object[] {
				getClass().getName(), getName() });
	}

	/**
	 * Clears all links.
	 */
	@Override
	protected void cleanupFinally() {
		this.links.clear();
	}

	/** Adds and removes the pending links. */
	private void processPending() {
		// The size is read without the lock only as a quick check. A link queued after the check
		// is handled on the next pass, because its own wakeup makes select return again.
		if (this.add.size() > 0) {
			synchronized (this.add) {
				final Iterator it = this.add.iterator();
				Link link;
				while (it.hasNext()) {
					link = (Link) it.next();
					try {
						int interestOperations = SelectionKey.OP_READ;
						link.getChannel().register(this.selector,
								interestOperations, link);
						this.links.put(link.getRemoteNode(), link);
						if (log.isLoggable(Level.FINEST))
							log.log(Level.FINEST, "Link added", new Object[] {
									getClass().getName(), getName(), link });
					} catch (ClosedChannelException cce) {
					}
					// Every queued link leaves the queue, including one whose channel was already
					// closed and so was never added.
					it.remove();
				}
			}
		}

		if (this.remove.size() > 0) {
			synchronized (this.remove) {
				final Iterator it = this.remove.iterator();
				Link link;
				while (it.hasNext()) {
					link = (Link) it.next();
					try {
						// Closing the channel also cancels its selection key, so the selector
						// stops reporting it.
						link.getChannel().close();
					} catch (IOException ioe) {
					}
					this.links.remove(link.getRemoteNode());
					if (log.isLoggable(Level.FINE))
						log.log(Level.FINE, "Link removed", new Object[] {
								getClass().getName(), getName(), link });
					it.remove();
				}
			}
		}
	}

	/**
	 * Process the links that have selected for reading.
	 */
	private void processSelectedLinks() {
		final Iterator it = this.selector.selectedKeys().iterator();
		SelectionKey sk;
		while (it.hasNext()) {
			sk = (SelectionKey) it.next();
			// Selected keys must be removed by hand, or they would be reported again after the
			// next select.
			it.remove();
			// The attachment is the link passed to register() in processPending.
			InboundLink link = (InboundLink) sk.attachment();
			if (sk.isReadable()) {
				try {
					msd.receiveData(link);
					if (log.isLoggable(Level.FINE))
						log.log(Level.FINE, "Data received",
								new Object[] { getName(), link });
				} catch (IOException e) { // could be an EOF
					log.log(Level.FINE, "receiveData failed", new Object[] {
							getName(), link, e });
					// On a read error, including end of stream, the link is dropped from the table
					// here directly, not through the removal queue. Its key is then cancelled so
					// it is not selected again.
					this.links.remove(link.getRemoteNode());
					sk.cancel();
					link.close(); // make sure it is closed
				}
			} else {
				log.log(Level.WARNING,
						"Unexpected validOperation in selection key",
						new Object[] { getName(), link });
			}
		}
	}

}
