/*
 * Creates a spoken-menu frame for the given locale.
 */
package most.ui;

import java.util.Locale;

public interface BFrameFactory {
	BFrame createBFrame(Locale locale);
}
