package most.util;

/**
 * Hands one event to one listener, for a ListenerEventLoop.
 */
public interface NotifyListener<L, E> {
	void fireEvent(L listener, E evt);
}
