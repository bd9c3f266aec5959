/*
 * Stand-in for the e-library's server, from which its client downloads the zipped files of a work:
 * it serves the files of a folder over HTTP on this machine, each under its path in the folder,
 * no faster than the bytes a second given (as over the handheld's link), if given.
 *
 *   java -cp stubs/target/classes most.library.LibraryServer <port> <folder> [bytes a second]
 */
package most.library;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class LibraryServer {
	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		final File folder = new File(args[1]).getCanonicalFile();
		final int rate = args.length > 2 ? Integer.parseInt(args[2]) : 0;
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				File file = new File(folder, exchange.getRequestURI().getPath()).getCanonicalFile();
				if (!file.isFile() || !file.getPath().startsWith(folder.getPath() + File.separator)) {
					System.out.println("[library] no " + exchange.getRequestURI());
					exchange.sendResponseHeaders(404, -1);
					exchange.close();
					return;
				}
				System.out.println("[library] sends " + file);
				exchange.sendResponseHeaders(200, file.length());
				try (InputStream in = new FileInputStream(file); OutputStream out = exchange.getResponseBody()) {
					byte[] buffer = new byte[rate > 0 ? Math.max(1, rate / 10) : 8192];
					for (int n; (n = in.read(buffer)) > 0;) {
						out.write(buffer, 0, n);
						if (rate > 0) {
							out.flush();
							Thread.sleep(1000L * n / rate);
						}
					}
				} catch (InterruptedException ex) {
					Thread.currentThread().interrupt();
				}
			}
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.out.println("[library] serves " + folder + " at http://localhost:" + port + "/");
	}
}
