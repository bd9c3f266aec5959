package jgrid.core.awt;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.security.PrivilegedAction;

import javax.security.auth.Subject;

/**
 * An AWT event queue that dispatches every event as a Subject, so that listeners run with the
 * Subject's principals and credentials.
 */
public class SubjectEventQueue extends EventQueue {

	private final Subject subject;


	private SubjectEventQueue(Subject subject) {

		this.subject = subject;
	}


	/**
	 * Pushes a queue that dispatches as the Subject onto the system event queue.
	 */
	public static void createSubjectEventQueue(Subject subject) {

		Toolkit.getDefaultToolkit().getSystemEventQueue().push(new SubjectEventQueue(subject));
	}


	protected void dispatchEvent(final AWTEvent event) {

		Subject.doAs(subject, new PrivilegedAction<Object>() {

			public Object run() {

				SubjectEventQueue.super.dispatchEvent(event);
				return null;
			}
		});
	}
}
