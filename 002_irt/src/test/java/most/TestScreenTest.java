package most;

import static most.PCProfileTest.key;
import static most.PCProfileTest.said;

import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * The test profile (resources.TestProfile) as most.Main starts it: the test screen, which reads the
 * file /test.txt, written here for it and then removed (or put back as it was).
 */
class TestScreenTest {
	@Test
	void theTestScreenReadsItsTextAloud() throws Exception {
		String lines = "Árvíztűrő tükörfúrógép.\nEz a tesztképernyő szövege.\n";
		File text = new File("/test.txt");
		byte[] was = text.exists() ? Files.readAllBytes(text.toPath()) : null;
		Files.write(text.toPath(), lines.getBytes(StandardCharsets.UTF_8));
		try {
			PCProfileTest.start(new String[] {"resources.TestProfile"});
		} finally {
			if (was == null) text.delete();
			else Files.write(text.toPath(), was);
		}
		said("Kilépés");
		key(KeyEvent.VK_DOWN);
		said("Szöveg, " + lines);
	}
}
