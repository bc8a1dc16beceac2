/*
 * Tests SmsConfig, the app's payment configuration. Each case builds a fresh instance through the
 * private constructor and installs it as the static instance, so loading from the bundled asset or
 * from the stored record runs anew. Cases cover stored settings, operator choice from the SMS
 * centre number, updates fetched through an HTTP proxy set by system properties, and server choice
 * by network type, using local servers or sockets. fresh and proxyTo are public so PaymentTest can
 * set up the same way.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bluetooth.api.storage.DataStore;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.briviro.core.Launcher;
import org.briviro.test.MidpTestRunner;
import org.briviro.test.TestHelpers;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import server.UpdateServer;

@RunWith(MidpTestRunner.class)
public class SmsConfigTest {

	private static final File BUNDLED = new File("src/main/assets/test.txt");

	/**
	 * All three properties are process-wide and are changed by the cases below, so the rule
	 * restores them after each test.
	 */
	@Rule
	public final TestRule properties = TestHelpers.savedProperties("http.proxyHost", "http.proxyPort",
			"wireless.messaging.sms.smsc");

	private HttpServer server;

	@Before
	public void setUp() {
		Robolectric.buildActivity(Launcher.class).setup();
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop(0);
		}
	}

	/** A new instance, as the app builds it, made the current one. */
	public static SmsConfig fresh() throws Exception {
		// Setting the static field makes the new object the current one for any code that reads
		// instance.
		final Constructor<SmsConfig> constructor = SmsConfig.class.getDeclaredConstructor();
		constructor.setAccessible(true);
		final SmsConfig config = constructor.newInstance();
		final Field instance = SmsConfig.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, config);
		return config;
	}

	public static void proxyTo(final int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	private static int closedPort() throws IOException {
		// Binds a free port and closes it at once, which gives a port with nothing listening, so
		// connection attempts are refused.
		final ServerSocket socket = new ServerSocket(0);
		socket.close();
		return socket.getLocalPort();
	}

	private static boolean update(final SmsConfig config) throws InterruptedException {
		// The test relies on setUpdateListener to start an update. The listener's result goes into
		// a one-slot queue, and the test waits up to 60 s, failing if no result arrives.
		final BlockingQueue<Boolean> result = new ArrayBlockingQueue<Boolean>(1);
		config.setUpdateListener(result::add);
		final Boolean success = result.poll(60, TimeUnit.SECONDS);
		assertNotNull("no answer from the update", success);
		return success;
	}

	@Test
	public void loadsTheBundledConfigAndReadsStoredSettingsBack() throws Exception {
		final SmsConfig config = fresh();
		assertEquals("1.0", config.getVersion());
		assertEquals("4006001234", config.getServiceNumber());
		assertEquals("http://wap.example.com/game/3", config.getProducts()[1].getChannelId());
		// No SMS centre: the fallback operator, whose region the nationwide channel serves.
		assertEquals("ch", config.getOperator().getName());
		assertEquals("全国通道", config.getChannel().getChannelName());
		assertFalse(config.getChannel().isExpired());
		assertTrue(config.isAllowed());
		assertEquals(-1, config.getServiceType());

		// Only the last of the two network type calls, 1, is expected to be read back.
		config.setNetworkType(3);
		config.setNetworkType(1);
		config.setServiceType(2);
		config.setRegion("010");
		// The price plan added to the live vector is kept only through savePricePlans.
		config.getPricePlans().addElement(new Ticket(4, 2));
		config.savePricePlans();

		final SmsConfig again = fresh();
		assertEquals(1, again.getNetworkType());
		assertEquals(2, again.getServiceType());
		assertEquals("010", again.getRegion());
		assertEquals(1, again.getPricePlans().size());
		final Ticket plan = (Ticket) again.getPricePlans().elementAt(0);
		assertEquals(4, plan.getPrice());
		assertEquals(2, plan.getLevel());

		// A stored configuration that ends early gives way to the bundled one.
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final DataOutputStream out = new DataOutputStream(bytes);
		// An int followed by a single encoded version string is too short for a full config, so
		// fresh must fall back to the bundled 1.0.
		out.writeInt(0);
		out.writeUTF(Ticket.encode("9.9"));
		final DataStore store = DataStore.open("XunYangPay", true);
		store.addRecord(bytes.toByteArray(), 0, bytes.size());
		store.close();
		assertEquals("1.0", fresh().getVersion());
	}

	@Test
	public void smsCentrePicksTheOperatorAndItsChannelElseNone() throws Exception {
		// This SMS centre number yields operator 010 and that operator's own channel.
		System.setProperty("wireless.messaging.sms.smsc", "+8613800100500");
		final SmsConfig beijing = fresh();
		assertEquals("010", beijing.getOperator().getNumber());
		assertEquals("北京移动通道", beijing.getChannel().getChannelName());

		// Shanghai's operator has no channel of its own: callers fall back to the default one.
		System.setProperty("wireless.messaging.sms.smsc", "+8613800210500");
		final SmsConfig shanghai = fresh();
		assertEquals("021", shanghai.getOperator().getNumber());
		assertNull(shanghai.getChannel());
		assertEquals("全国通道", shanghai.getDefaultChannel().getChannelName());
	}

	@Test
	public void updateFromTheServerIsStoredAsRecordZero() throws Exception {
		// The bundled config with version 2.0 in place of its first string.
		final byte[] bundled = Files.readAllBytes(BUNDLED.toPath());
		final DataInputStream in = new DataInputStream(new ByteArrayInputStream(bundled));
		// Reading the first UTF string moves past the version, so bundled.length - in.available()
		// is the offset just after it, and the rest is copied unchanged.
		in.readUTF();
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final DataOutputStream out = new DataOutputStream(bytes);
		out.writeUTF(Ticket.encode("2.0"));
		out.write(bundled, bundled.length - in.available(), in.available());
		final File served = File.createTempFile("update", ".txt");
		served.deleteOnExit();
		Files.write(served.toPath(), bytes.toByteArray());
		server = UpdateServer.start(0, served);
		proxyTo(server.getAddress().getPort());

		final SmsConfig config = fresh();
		// A successful update sets version 2.0 and service type 0, and a new instance reads 2.0
		// back from storage.
		assertTrue(update(config));
		assertEquals("2.0", config.getVersion());
		assertEquals(0, config.getServiceType());
		assertEquals("2.0", fresh().getVersion());

		// An update cut short fails and leaves the stored configuration in use.
		bytes.reset();
		out.writeUTF(Ticket.encode("3.0"));
		// in has not been read since the version string, so in.available() is still the length of
		// the rest; half of it ends the config early.
		out.write(bundled, bundled.length - in.available(), in.available() / 2);
		Files.write(served.toPath(), bytes.toByteArray());
		assertFalse(update(config));
		assertEquals("2.0", config.getVersion());
		assertEquals("全国通道", config.getChannel().getChannelName());
		assertEquals("2.0", fresh().getVersion());
	}

	@Test
	public void probeAndUpdateCloseTheirConnections() throws Exception {
		final AtomicInteger open = new AtomicInteger();
		try (ServerSocket proxy = new ServerSocket(0)) {
			// The fake proxy counts each accepted connection and answers every request on it with
			// 404; the count drops as each connection is closed by the client.
			new Thread(() -> {
				try {
					while (true) {
						final Socket socket = proxy.accept();
						open.incrementAndGet();
						new Thread(() -> notFound(socket, open)).start();
					}
				} catch (IOException closed) {
				}
			}).start();
			proxyTo(proxy.getLocalPort());
			assertFalse(update(fresh())); // the probe takes any answer; the update needs a 200
			// The client gets up to 2 s to close its connections, and any connection still open
			// fails the test.
			final long end = System.currentTimeMillis() + 2000;
			while (open.get() > 0 && System.currentTimeMillis() < end) Thread.sleep(50);
			assertEquals(0, open.get());
		}
	}

	/** Answers each request on the connection with 404 and a body until the client closes it. */
	private static void notFound(final Socket socket, final AtomicInteger open) {
		try (Socket s = socket) {
			final DataInputStream in = new DataInputStream(s.getInputStream());
			// For each request the loop reads the request line, then the headers up to the blank
			// line. It keeps Content-Length, whose prefix is 15 characters, so it can skip the
			// body, then writes a 404 with a four-byte body. readLine returning null at the end of
			// the stream ends the loop.
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				int length = 0;
				for (; line != null && !line.isEmpty(); line = in.readLine()) {
					if (line.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(line.substring(15).trim());
				}
				in.skipBytes(length);
				s.getOutputStream().write("HTTP/1.1 404 Not Found\r\nContent-Length: 4\r\n\r\nnone".getBytes());
			}
		} catch (IOException e) {
		}
		// This runs after the try, so the count drops whether the stream ended or an IOException
		// stopped it.
		open.decrementAndGet();
	}

	@Test
	public void updateFailsWithoutServerOrOnNon200() throws Exception {
		proxyTo(closedPort());
		final SmsConfig config = fresh();
		// With nothing listening the update fails, and the service type stays at -1.
		assertFalse(update(config));
		assertEquals(-1, config.getServiceType());

		// The server answers the ping but has no config to give: 404.
		server = UpdateServer.start(0, new File(BUNDLED.getPath() + ".missing"));
		proxyTo(server.getAddress().getPort());
		// The probe gets an answer but the config request gets a 404, so the update fails yet the
		// service type becomes 0, and the stored version stays 1.0.
		assertFalse(update(config));
		assertEquals(0, config.getServiceType());
		assertEquals("1.0", fresh().getVersion());

		// A server that takes the request and never answers: the read times out.
		try (ServerSocket silent = new ServerSocket(0)) {
			proxyTo(silent.getLocalPort());
			assertFalse(update(config));
		}
	}

	@Test
	public void serverChoiceFollowsTheNetworkType() throws Exception {
		// A proxy on which host 0 never answers, so each type's second candidate shows.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Requests for the one listed host are closed without a response; every other request
			// gets 200 with no body, since -1 means no response body.
			if (exchange.getRequestURI().getHost().equals("203.0.113.89")) {
				exchange.close();
				return;
			}
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		proxyTo(server.getAddress().getPort());
		final ServerSelector selector = new ServerSelector();
		assertEquals(1, ServerSelector.selectServer(selector, 1));
		assertEquals(3, ServerSelector.selectServer(selector, 3));
		assertEquals(2, ServerSelector.selectServer(selector, 0));

		// With nothing listening no candidate answers, and selectServer returns -1.
		proxyTo(closedPort());
		assertEquals(-1, ServerSelector.selectServer(selector, 1));
	}
}
