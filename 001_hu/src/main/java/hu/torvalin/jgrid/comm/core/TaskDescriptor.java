/*
 * Immutable pairing of a recipient task address with the listener that is to receive its messages.
 */
package hu.torvalin.jgrid.comm.core;

class TaskDescriptor {

	private final TaskAddress recipient;

	private final  MessageListener listener;

	TaskDescriptor(TaskAddress recipient, MessageListener listener) {
		this.recipient = recipient;
		this.listener = listener;
	}

	MessageListener getListener() {
		return listener;
	}

	TaskAddress getRecipient() {
		return recipient;
	}
}
