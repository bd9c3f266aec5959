package most.applications.email;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;

import most.mail.MailServer;
import most.system.Context;
import most.ui.BFrame;
import most.ui.BTextField;
import most.ui.MenuItem;
import most.ui.MenuListener;
import most.ui.MenuNode;

import org.apache.log4j.Logger;

/**
 * E-mail: a message written in braille (recipient, subject, text) and sent through the mail
 * server, whose outbox is the folder outbox of the document folder. getEMailMenu gives another
 * frame a menu that sends a message made ready by that frame.
 */
public class EMail {
	public static final EMail instance = new EMail(null);
	private static final Logger logger = Logger.getLogger(EMail.class);
	private final BFrame parent;
	private Frame frame;

	public EMail(BFrame parent) {
		this.parent = parent;
	}

	public void open() {
		open(parent);
	}

	public synchronized void open(BFrame parent) {
		if (frame == null || !parent.isParentFrameOf(frame)) frame = new Frame(parent);
		frame.open();
	}

	/**
	 * A menu that shows the recipients and the subject of a message and sends it.
	 * @param file the name of a file to attach, or null
	 * @param dir the folder of that file
	 * @param subjBase the subject, to which the file's name is added; may be null
	 * @param content the text of the message
	 * @param returnNode the node whose menu the menu goes back to
	 * @param listener told, after the message is sent, with the menu's SEND item
	 * @param recipients three strings for each, as an address book holds them: the e-mail
	 *            address, the phone number and the name
	 */
	public MenuNode getEMailMenu(String file, String dir, String subjBase, String content, MenuNode returnNode,
			MenuListener listener, String[] recipients) {
		String to = "", names = "";
		for (int i = 0; i + 2 < recipients.length; i += 3) {
			to += (to.length() > 0 ? ", " : "") + recipients[i + 2] + " <" + recipients[i] + ">";
			names += (names.length() > 0 ? ", " : "") + recipients[i + 2];
		}
		final String address = to, subject = (subjBase == null ? "" : subjBase) + (file == null ? "" : " " + file);
		final String text = content == null ? "" : content;
		final File attachment = file == null ? null : new File(dir, file);
		MenuItem node = new MenuItem("EMAIL", "E-mail");
		MenuItem send = new MenuItem("SEND", "Küldés");
		node.addNode(new MenuItem("TO", "Címzett: " + names));
		node.addNode(new MenuItem("SUBJECT", "Tárgy: " + subject.trim()));
		node.addNode(send);
		node.setParent(returnNode.getParent());
		send.addMenuListener(new MenuListener() {
			public void itemSelected(Object item) {
				send(address, subject.trim(), text, attachment);
			}
		});
		send.addMenuListener(listener);
		return node;
	}

	/**
	 * Sends a message and says whether it was sent.
	 */
	static boolean send(String to, String subject, String text, File attachment) {
		String date = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US).format(new Date());
		String message = "To: " + to + "\nSubject: " + subject + "\nDate: " + date + "\nMIME-Version: 1.0\n";
		String plain = "Content-Type: text/plain; charset=UTF-8\nContent-Transfer-Encoding: 8bit\n\n" + text + "\n";
		try {
			if (attachment == null) {
				message += plain;
			} else {
				String boundary = "--part" + System.currentTimeMillis();
				message += "Content-Type: multipart/mixed; boundary=\"" + boundary.substring(2) + "\"\n\n" + boundary + "\n" + plain
					+ boundary + "\nContent-Type: application/octet-stream; name=\"" + attachment.getName()
					+ "\"\nContent-Disposition: attachment; filename=\"" + attachment.getName()
					+ "\"\nContent-Transfer-Encoding: base64\n\n"
					+ Base64.getMimeEncoder().encodeToString(Files.readAllBytes(attachment.toPath())) + "\n" + boundary + "--\n";
			}
			new MailServer(new File(Context.getDocumentPath(), "outbox")).send(message);
			Context.getTTSEngine().say("Levél elküldve.");
			return true;
		} catch (IOException ex) {
			logger.error("can not send to " + to, ex);
			Context.getTTSEngine().say("A levelet nem sikerült elküldeni.");
			return false;
		}
	}

	private static class Frame extends BFrame implements MenuListener {
		private final BTextField to = new BTextField("TO", "Címzett", context);
		private final BTextField subject = new BTextField("SUBJECT", "Tárgy", context);
		private final BTextField text = new BTextField("TEXT", "Szöveg", context);

		Frame(BFrame parent) {
			super(parent, "E-mail");
		}

		protected void createMenu() {
			BTextField[] fields = {to, subject, text};
			for (int i = 0; i < fields.length; i++) {
				fields[i].setSayContent(true);
				menu.addNode(fields[i]);
			}
			MenuItem send = new MenuItem("SEND", "Küldés");
			send.addMenuListener(this);
			menu.addNode(send);
		}

		public void itemSelected(Object item) {
			if (to.getText().trim().length() == 0) {
				Context.getTTSEngine().say("Adja meg a címzettet.");
			} else if (send(to.getText().trim(), subject.getText().trim(), text.getText(), null)) {
				to.clearText();
				subject.clearText();
				text.clearText();
			}
		}
	}
}
