/*
 * Stand-in for the knot image server, which can't be reached here: answers
 * GET <any path>?...&i=NAME with the bytes of NAME from a folder of step images (stubs/images by
 * default), or 404 when the folder doesn't hold it.
 * Run: java -cp target/classes imageserver.ImageServer PORT [FOLDER]
 */
package imageserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;

public class ImageServer {

	public static HttpServer start(InetSocketAddress address, File folder) throws IOException {
		HttpServer server = HttpServer.create(address, 0);
		server.createContext("/", exchange -> {
			String name = null;
			String query = exchange.getRequestURI().getRawQuery();
			for (String pair : query == null ? new String[0] : query.split("&")) {
				if (pair.startsWith("i=")) {
					name = URLDecoder.decode(pair.substring(2), "UTF-8");
				}
			}
			File image = name == null ? null : new File(folder, name);
			if (image == null || !image.isFile()) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				byte[] body = Files.readAllBytes(image.toPath());
				exchange.getResponseHeaders().set("Content-Type", "image/png");
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
			exchange.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		File folder = new File(args.length > 1 ? args[1] : "stubs/images");
		HttpServer server = start(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), folder);
		System.out.println("Serving " + folder + " at http://127.0.0.1:" + server.getAddress().getPort() + "/kg/kr.php?i=NAME");
	}
}
