package most.util;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;

/**
 * Delivers events to its listeners: addEvent on its own daemon thread, in the order they came,
 * addEventSync at once on the caller's thread. A listener that throws is logged and the others
 * still get the event.
 */
public class ListenerEventLoop<L, E> {
	private static final Logger logger = Logger.getLogger(ListenerEventLoop.class);
	private final List<L> listeners = new CopyOnWriteArrayList<L>();
	private final BlockingQueue<E> events = new LinkedBlockingQueue<E>();
	private final NotifyListener<L, E> notifier;

	public ListenerEventLoop(String name, NotifyListener<L, E> notifier) {
		this.notifier = notifier;
		Thread thread = new Thread(name) {
			public void run() {
				while (true) {
					try {
						fire(events.take());
					} catch (InterruptedException ex) {
						return;
					}
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	public void addEvent(E evt) {
		events.add(evt);
	}

	public void addEventSync(E evt) {
		fire(evt);
	}

	public void addListener(L listener) {
		listeners.add(listener);
	}

	public void removeListener(L listener) {
		listeners.remove(listener);
	}

	private void fire(E evt) {
		for (L listener : listeners) {
			try {
				notifier.fireEvent(listener, evt);
			} catch (RuntimeException ex) {
				logger.error("listener failed on " + evt, ex);
			}
		}
	}
}
