package most;

import static most.PCProfileTest.key;
import static most.PCProfileTest.said;

import java.awt.event.KeyEvent;

import org.junit.jupiter.api.Test;

/**
 * The test profile (resources.TestProfile) as most.Main starts it: the test screen.
 */
class TestScreenTest {
	@Test
	void theTestScreenReadsItsTextAloud() throws Exception {
		PCProfileTest.start(new String[] {"resources.TestProfile"});
		said("Kilépés");
		key(KeyEvent.VK_DOWN);
		said("Szöveg, Árvíztűrő tükörfúrógép.\nEz a tesztképernyő szövege.\n");
	}
}
