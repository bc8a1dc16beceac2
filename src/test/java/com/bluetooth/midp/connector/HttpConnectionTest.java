package com.bluetooth.midp.connector;

import static org.junit.Assert.assertEquals;

import com.bluetooth.connector.Connector;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;

import org.briviro.core.Launcher;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpConnectionTest {

	@Test
	public void postReadsTheAnswerAndAnErrorStatus() throws Exception {
		Robolectric.buildActivity(Launcher.class).setup();
		final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/echo", new HttpHandler() {
			@Override
			public void handle(final HttpExchange ex) throws IOException {
				final String text = new DataInputStream(ex.getRequestBody()).readUTF();
				final String answer = ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("X-Online-Host") + " " + text;
				final java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
				new DataOutputStream(bytes).writeUTF(answer);
				ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
				ex.sendResponseHeaders(200, bytes.size());
				ex.getResponseBody().write(bytes.toByteArray());
				ex.close();
			}
		});
		server.start();
		try {
			final String base = "http://127.0.0.1:" + server.getAddress().getPort();
			final HttpConnection conn = (HttpConnection) Connector.open(base + "/echo");
			conn.setRequestMethod("POST");
			conn.setRequestProperty("X-Online-Host", "host0");
			final DataOutputStream out = conn.openDataOutputStream();
			out.writeUTF("version 7");
			out.flush();
			assertEquals(200, conn.getResponseCode());
			assertEquals("application/octet-stream", conn.getType());
			final String expected = "POST host0 version 7";
			assertEquals(2 + expected.length(), conn.getLength());
			assertEquals(expected, conn.openDataInputStream().readUTF());
			conn.close();

			final HttpConnection missing = (HttpConnection) Connector.open(base + "/none");
			missing.setRequestMethod("POST");
			missing.openDataOutputStream().flush();
			assertEquals(404, missing.getResponseCode());
			missing.close();
		} finally {
			server.stop(0);
		}
	}
}
