/*
 * Shows a throwable in a modal error dialog, with the given message above a read-only scrollable
 * text area holding its full stack trace.
 */
package hu.lanlerex.irt.jgrid.util;

import java.awt.Component;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows an exception to the user: its message, and its stack trace below.
 */
public class JExceptionPane {

	/**
	 * Holds only static methods, so no instance is made.
	 */
	private JExceptionPane() {
	}


	public static void showExceptionDialog(Component parent, Throwable t) {

		// Takes the title from the throwable's class name and the text from its message.
		showExceptionDialog(parent, t.getClass().getName(), t.getMessage(), t);
	}


	public static void showExceptionDialog(Component parent, String title, String message, Throwable t) {

		StringWriter trace = new StringWriter();
		// printStackTrace includes the causes, so the whole chain lands in the text area.
		t.printStackTrace(new PrintWriter(trace));
		// Ten rows by sixty columns sets the preferred size; the scroll pane shows longer traces.
		JTextArea area = new JTextArea(trace.toString(), 10, 60);
		area.setEditable(false);
		JOptionPane.showMessageDialog(parent, new Object[] {message, new JScrollPane(area)}, title,
				JOptionPane.ERROR_MESSAGE);
	}
}
