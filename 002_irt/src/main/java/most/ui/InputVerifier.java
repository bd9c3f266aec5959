package most.ui;

import most.util.TextProvider;

/**
 * Decides whether the text written into a BTextInput is accepted.
 */
public interface InputVerifier {
	boolean verify(String input);

	boolean verify(TextProvider input);
}
