package standin.servers;

/*
 * Stand-ins for the other servers the app names (the advert server, the DataStore that takes the
 * network check's log, the heat pump's service server, the QR-login server, the app server's
 * version check, the device firmware server), NOT those servers.
 * One small HTTP server on 127.0.0.1 (a free port chosen by the
 * system) answers for all of them. The setting that points their addresses at it is the
 * JVM's own proxy setting, http.proxyHost / http.proxyPort (and https.*): every plain HTTP request
 * the app makes through java.net.HttpURLConnection goes to this server, which answers for the hosts
 * it stands in for and refuses every other host (502), so no request leaves this machine. Requests
 * to 127.0.0.1 itself (the advert images, whose addresses the advert stand-in hands out) skip the
 * proxy, as the JVM's default http.nonProxyHosts says. Host names the app resolves itself (DNS) are
 * kept on this machine by -Djdk.net.hosts.file=stubs/servers/hosts in the pom's surefire argLine.
 * The heat pump page's Apache client ignores the proxy setting; it reads its address from the
 * system property htc.server.url instead (see HtcServer). The DataStore's https address is set
 * the same way (datastore.url), to its plain HTTP form, which the proxy setting brings here.
 * Compiled with the tests only; AppStart.hostServices() starts it.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StandInServers {

	/** One stand-in server: says whether it answers a request, and answers it. */
	interface StandIn {
		boolean serves(String host, String path);

		void handle(HttpExchange exchange, String host) throws IOException;

		void reset();
	}

	private static final StandIn[] STAND_INS = {new AdvertServer(), new DataStoreServer(), new HtcServer(), new QrLoginServer(),
			new AppUpdateServer(), new FirmwareServer()};
	private static HttpServer server;

	private StandInServers() {
	}

	/**
	 * Starts the server once per class loader, resets the stand-ins' state and points the proxy
	 * setting at this server.
	 */
	public static synchronized void start() {
		try {
			if (server == null) {
				server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
				server.createContext("/", StandInServers::dispatch);
				server.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "stand-in servers");
					t.setDaemon(true);
					return t;
				}));
				server.start();
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		for (StandIn s : STAND_INS) s.reset();
		String port = String.valueOf(port());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", port);
		// the heat pump page's client (Apache DefaultHttpClient) takes no proxy: its own setting
		System.setProperty("htc.server.url", HtcServer.url());
		// the DataStore's address is https (no proxy tunnel here): its setting names it over plain HTTP
		System.setProperty("datastore.url", "http://" + DataStoreServer.HOST + DataStoreServer.PATH + "?");
	}

	/** The port the stand-ins answer on; addresses they hand out use it. */
	static int port() {
		return server.getAddress().getPort();
	}

	private static void dispatch(HttpExchange exchange) throws IOException {
		try {
			URI uri = exchange.getRequestURI();
			String host = uri.getHost();
			if (host == null) {
				host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
			}
			for (StandIn s : STAND_INS) {
				if (s.serves(host, uri.getPath())) {
					s.handle(exchange, host);
					return;
				}
			}
			reply(exchange, 502, "text/plain", ("no stand-in for " + host).getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	static boolean isLoopback(String host) {
		return "127.0.0.1".equals(host) || "localhost".equals(host);
	}

	static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The query's parameters, decoded. */
	static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> params = new LinkedHashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw == null) return params;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) continue;
			String[] kv = pair.split("=", 2);
			params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return params;
	}
}
