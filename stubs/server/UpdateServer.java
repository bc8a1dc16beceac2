// Stand-in for the game's update server (not the real server): serves a config file for the payment kit.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * A plain stand-in for the game's update server, not the real one. The payment kit reaches it as
 * an HTTP proxy (http.proxyHost/http.proxyPort), so the fixed hosts of unnamed.ServerSelector are
 * never contacted. It answers the update POST (.../update_v7.2.jsp) with the bytes of the config
 * file named on its command line (404 while that file is missing), the ping (.../getkb.jsp) with
 * an empty 200, and anything else with 404.
 *
 * Usage: java server.UpdateServer PORT CONFIG_FILE
 */
public final class UpdateServer implements HttpHandler {

	private final File config;

	private UpdateServer(final File config) {
		this.config = config;
	}

	/**
	 * Starts serving on 127.0.0.1.
	 *
	 * @param port the port, or 0 for any free one (see getAddress() of the result)
	 */
	public static HttpServer start(final int port, final File config) throws IOException {
		final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new UpdateServer(config));
		server.start();
		return server;
	}

	public static void main(final String[] args) throws IOException {
		final HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Update server stand-in on 127.0.0.1:" + server.getAddress().getPort());
	}

	@Override
	public void handle(final HttpExchange exchange) throws IOException {
		// The request body (the client's version data) is read and dropped.
		exchange.getRequestBody().readAllBytes();
		final String path = exchange.getRequestURI().getPath();
		if (path.endsWith("/getkb.jsp")) {
			exchange.sendResponseHeaders(200, -1);
		} else if (path.endsWith("/update_v7.2.jsp") && config.isFile()) {
			final byte[] data = Files.readAllBytes(config.toPath());
			exchange.sendResponseHeaders(200, data.length);
			final OutputStream out = exchange.getResponseBody();
			out.write(data);
			out.close();
		} else {
			exchange.sendResponseHeaders(404, -1);
		}
		exchange.close();
	}
}
