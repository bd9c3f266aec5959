package most.ui;

import most.system.Context;
import most.util.StringUtil;

/**
 * A text in the menu. Choosing it starts writing into it: braille cells, space, backspace and new
 * line act at its end until Enter, which tells its listeners.
 */
public class BTextField extends MenuNode {
	/**
	 * 1 while the text of a field is being read aloud.
	 */
	public static volatile int readingStatus;
	private final StringBuffer text = new StringBuffer();
	/**
	 * The frame the field was made for.
	 */
	private final BFrame context;
	private int unit = 4;
	private boolean sayContent;

	public BTextField(String label, String description, BFrame context) {
		super(label, description);
		this.context = context;
	}

	public void setText(String newText) {
		text.setLength(0);
		text.append(newText);
	}

	public String getText() {
		return text.toString();
	}

	public void clearText() {
		text.setLength(0);
	}

	/**
	 * The part of the text read with the field: 1 its last character, 2 its last word, 3 its last
	 * sentence, 4 all of it (the default).
	 */
	public void setActualUnit(int newUnit) {
		unit = newUnit;
	}

	/**
	 * Whether the text is read after the description.
	 */
	public void setSayContent(boolean say) {
		sayContent = say;
	}

	String text() {
		return sayContent && text.length() > 0 ? description + ", " + unitText() : description;
	}

	private String unitText() {
		String s = text.toString();
		switch (unit) {
			case 1:
				return s.substring(s.length() - 1);
			case 2:
				return s.substring(s.trim().lastIndexOf(' ') + 1);
			case 3:
				StringUtil.Unit u = StringUtil.getPrevSentence(s, s.length() - 1);
				return u == null ? s : u.element;
			default:
				return s;
		}
	}

	/**
	 * Speaks the field; readingStatus is 1 until the engine has said its text.
	 */
	void speak() {
		Context.getTTSEngine().say(text());
		if (!sayContent || text.length() == 0) return;
		readingStatus = 1;
		Thread reader = new Thread("reading " + context.getName()) {
			public void run() {
				try {
					Context.getTTSEngine().join();
				} catch (InterruptedException ex) {
				}
				readingStatus = 0;
			}
		};
		reader.setDaemon(true);
		reader.start();
	}

	void insert(String s) {
		text.append(s);
	}

	/**
	 * @return the removed last character, null if the text is empty
	 */
	String delete() {
		if (text.length() == 0) return null;
		String last = text.substring(text.length() - 1);
		text.setLength(text.length() - 1);
		return last;
	}

	/**
	 * The characters after the last blank, "" if the text ends in one.
	 */
	String lastWord() {
		int i = text.length();
		while (i > 0 && !Character.isWhitespace(text.charAt(i - 1))) i--;
		return text.substring(i);
	}

	void replaceLastWord(String word) {
		text.setLength(text.length() - lastWord().length());
		text.append(word);
	}
}
