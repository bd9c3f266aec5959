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
	 * The message is used as a MessageFormat pattern with the record's parameters; a record without
	 * parameters is passed on as it is. Level, logger name and time are not passed on.
	 */
	public void publish(LogRecord record) {
		Object[] params = record.getParameters();
		logPane.logMessage(params == null || params.length == 0 ? record.getMessage() : MessageFormat.format(record.getMessage(), params));
	}

	public void close()
		throws SecurityException
	{}


}
