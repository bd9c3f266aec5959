/*
 * Log formatter that appends the record's parameters to the standard simple format and expands
 * each Throwable parameter into its stack frames, one tab-indented frame per line.
 */
package hu.torvalin.jgrid.comm.core.test;

import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

public class MyFormatter extends SimpleFormatter {

	public String format(LogRecord record) {
		StringBuffer buf = new StringBuffer(super.format(record));
		Object[] args = record.getParameters();
		if(args != null){
			buf.append(" Args: ");
			for (int i = 0; i < args.length; i++) {
				buf.append(args[i]);
				if(args[i] instanceof Throwable){
					Throwable t = (Throwable) args[i];
					buf.append(":\n");
					StackTraceElement[] st = t.getStackTrace();
					for (int j = 0; j < st.length; j++) {
						buf.append("\t");
						buf.append(st[j].toString());
						buf.append("\n");
					}
				}
				// Separates parameters with commas and ends the list with a newline.
				buf.append((i != (args.length - 1)) ? ", " : "\n");
			}
		}
		return buf.toString();
	}
}
