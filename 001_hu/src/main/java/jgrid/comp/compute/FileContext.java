package jgrid.comp.compute;

import java.io.File;
import java.io.IOException;

/**
 * Files of a task, fetched from its codebase to the service's storage folder.
 */
public interface FileContext {

	File getFile(String name, boolean forceDownload) throws IOException;
}
