package hu.lanlerex.irt.jgrid.browser;

import java.text.MessageFormat;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

public class BrowserLogHandler extends Handler
{
	String logColor = "#00AA44";
	LogTabbedPane logPane;

	public BrowserLogHandler(LogTabbedPane logPane)
	{
		this.logPane = logPane;
	}

	public void flush() {
	}

	/**
	 * The message is used as a MessageFormat pattern with the record's parameters. Level, logger
	 * name and time are not passed on.
	 */
	public void publish(LogRecord record) {
		logPane.logMessage(MessageFormat.format(record.getMessage(), record.getParameters()));
	}

	public void close()
		throws SecurityException
	{}


}
