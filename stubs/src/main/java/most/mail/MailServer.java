/*
 * Stand-in for the mail server the e-mail application sends through (a server): each message it
 * is given, as its text with the headers, is written to its outbox folder as 1.eml, 2.eml, ...
 * instead of being delivered.
 */
package most.mail;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class MailServer {
	private final File outbox;

	public MailServer(File outbox) {
		this.outbox = outbox;
	}

	/**
	 * @return the file the message was written to
	 */
	public synchronized File send(String message) throws IOException {
		outbox.mkdirs();
		File file;
		for (int i = 1; !(file = new File(outbox, i + ".eml")).createNewFile(); i++);
		Files.write(file.toPath(), message.getBytes(StandardCharsets.UTF_8));
		System.out.println("[mail] sent " + file);
		return file;
	}
}
