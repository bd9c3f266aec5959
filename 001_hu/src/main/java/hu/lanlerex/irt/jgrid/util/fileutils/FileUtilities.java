package hu.lanlerex.irt.jgrid.util.fileutils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class FileUtilities {

	private FileUtilities() {
	}


	/**
	 * Copies what the URL serves to the target file, creating its folders.
	 */
	public static void download(URL url, File target) throws IOException {

		File dir = target.getAbsoluteFile().getParentFile();
		if (dir != null) {
			dir.mkdirs();
		}
		try (InputStream in = url.openStream(); OutputStream out = new FileOutputStream(target)) {
			in.transferTo(out);
		}
	}
}
