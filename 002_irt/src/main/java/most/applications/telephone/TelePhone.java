package most.applications.telephone;

import java.text.MessageFormat;
import java.util.List;
import java.util.ResourceBundle;

import most.State;
import most.braille.BrailleEvent;
import most.system.Context;
import most.ui.BFrame;
import most.ui.BList;
import most.ui.MenuListener;
import most.ui.MenuNode;

/**
 * The telephone, on the phone of Context.getPhone(). While it is open the 12 braille buttons are
 * a phone's keypad (State 6: 1 2 3, 4 5 6, 7 8 9, * 0 #) writing the number that DIAL calls;
 * HANGUP ends the call and clears the number. SMS and CALLS list the messages and the missed
 * calls, which count as read once listed; SIGNAL speaks the signal strength.
 */
public class TelePhone {
	public static final TelePhone instance = new TelePhone();
	private static final String PAD = "123456789*0#";
	private static final ResourceBundle res = ResourceBundle.getBundle("hu.lanlerex.irt.most.pda.pda_locale_res");
	private Frame frame;
	/**
	 * The messages and the missed calls of the phone already listed.
	 */
	private int readMessages, seenCalls;

	public synchronized void open(BFrame parent) {
		if (frame == null || !parent.isParentFrameOf(frame)) frame = new Frame(parent);
		frame.open();
	}

	public synchronized int getUnreadSMSNumber() {
		return Context.getPhone().getMessages().size() - readMessages;
	}

	public synchronized int getUnacceptedCallNumber() {
		return Context.getPhone().getCalls().size() - seenCalls;
	}

	private class Frame extends BFrame implements MenuListener {
		private final StringBuffer number = new StringBuffer();

		Frame(BFrame parent) {
			super(parent, "Telefon");
		}

		protected void createMenu() {
			String[][] items = {{"DIAL", "Hívás"}, {"HANGUP", "Hívás vége"}, {"SMS", "Üzenetek"},
					{"CALLS", "Nem fogadott hívások"}, {"SIGNAL", "Térerő"}};
			addMenuItems(items, this);
		}

		public void open() {
			State.state = 6;
			super.open();
		}

		protected void close() {
			State.state = 0;
			super.close();
		}

		/**
		 * A press of the keypad: button n is in column (n-1)/4 and row (n-1)%4.
		 */
		public void brailleKeyPressed(BrailleEvent evt) {
			evt.consume();
			int n = evt.getButtonCode() - 1;
			char key = PAD.charAt(n % 4 * 3 + n / 4);
			synchronized (number) {
				number.append(key);
			}
			Context.getTTSEngine().say(String.valueOf(key));
		}

		public void itemSelected(Object item) {
			String label = ((MenuNode) item).getLabel();
			if (label.equals("DIAL")) {
				String digits;
				synchronized (number) {
					digits = number.toString();
					number.setLength(0);
				}
				if (digits.length() == 0) Context.getTTSEngine().say("Írja be a számot a gombokkal.");
				else if (Context.getPhone().dial(digits)) Context.getTTSEngine().say("Hívás: " + digits.replaceAll("", " ").trim() + ".");
				else Context.getTTSEngine().say(res.getString("signal_strength_unavailable_temp"));
			} else if (label.equals("HANGUP")) {
				synchronized (number) {
					number.setLength(0);
				}
				Context.getPhone().hangUp();
				Context.getTTSEngine().say("Hívás vége.");
			} else if (label.equals("SIGNAL")) {
				int signal = Context.getPhone().getSignalStrength();
				Context.getTTSEngine().say(signal < 0 ? res.getString("signal_strength_unavailable_temp") : res.getString("signal_strength_prompt_temp")
						+ " " + MessageFormat.format(res.getString("signal_strength_percent_temp"), new Object[] {Integer.valueOf(signal * 100 / 65535)}));
			} else {
				boolean sms = label.equals("SMS");
				List<String> list = sms ? Context.getPhone().getMessages() : Context.getPhone().getCalls();
				synchronized (TelePhone.this) {
					String count = MessageFormat.format(res.getString(sms ? "sms_temp" : "call_temp"), new Object[] {
							Integer.valueOf(sms ? getUnreadSMSNumber() : getUnacceptedCallNumber())});
					if (sms) readMessages = list.size();
					else seenCalls = list.size();
					Context.getTTSEngine().say(count);
				}
				if (list.isEmpty()) return;
				BList node = new BList(label, sms ? "Üzenetek" : "Nem fogadott hívások", list.toArray(new String[0]));
				node.setParent(menu);
				jumpTo(node);
			}
		}
	}
}
