package most.ui;

import java.util.concurrent.CountDownLatch;

/**
 * Asks for one text: doModal opens a frame holding only a text field that is being written, and
 * returns its text when Enter is pressed and the verifier accepts it, or when the frame is left.
 */
public class BTextInput extends BFrame {
	private final BTextField field;
	private final CountDownLatch done = new CountDownLatch(1);
	private InputVerifier verifier;

	/**
	 * @param description spoken with the field; may be null
	 */
	public BTextInput(BFrame parent, String description) {
		super(parent, description == null ? "" : description);
		field = new BTextField("INPUT", name, this);
	}

	protected void createMenu() {
		menu.addNode(field);
		field.addMenuListener(new MenuListener() {
			public void itemSelected(Object item) {
				if (verifier == null || verifier.verify(field.getText())) close();
				else edit(field);
			}
		});
	}

	public BTextInput setInputVerifier(InputVerifier inputVerifier) {
		verifier = inputVerifier;
		return this;
	}

	/**
	 * Waits, on the caller's thread, until the text is given.
	 */
	public String doModal() {
		muteNextMenuDescription = true;
		open();
		edit(field);
		try {
			done.await();
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
		}
		return field.getText();
	}

	protected void close() {
		super.close();
		done.countDown();
	}
}
