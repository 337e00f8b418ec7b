package standin.servers;

/*
 * A stand-in for the app server at api.appupdate.example (/cgi-bin/app_version) that tells the
 * app its newest version (com.ixnezo.http.GetNewAppData), NOT that server. Its newest version is
 * the app's own (4.0) unless a test offers a newer one; a newer version comes with a downpath on
 * this server (a 127.0.0.1 address) that serves a small file as the new app's package.
 */

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class AppUpdateServer implements StandInServers.StandIn {
	static final String HOST = "api.appupdate.example";
	private static final String PATH = "/cgi-bin/app_version";
	private static final String PACKAGES = "/appupdate/";

	private static volatile String newest;

	/** From now on the server offers this version (until the next start resets it). */
	public static void offer(String version) {
		newest = version;
	}

	/** The package file the server hands out for a version. */
	public static byte[] packageOf(String version) {
		return ("stand-in app package " + version).getBytes(StandardCharsets.UTF_8);
	}

	@Override
	public boolean serves(String host, String path) {
		return HOST.equals(host) || (StandInServers.isLoopback(host) && path.startsWith(PACKAGES));
	}

	@Override
	public void handle(HttpExchange exchange, String host) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (!HOST.equals(host)) {
			StandInServers.reply(exchange, 200, "application/vnd.android.package-archive",
					packageOf(path.substring(PACKAGES.length()).replace(".apk", "")));
			return;
		}
		if (!path.equals(PATH) || !"POST".equals(exchange.getRequestMethod())) {
			StandInServers.reply(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String version = newest == null ? form.get("app_version") : newest;
		StringBuilder json = new StringBuilder("{\"msg\":\"ok\",\"version\":\"").append(version).append('"');
		if (newer(version, form.get("app_version"))) {
			json.append(",\"desc\":\"Faster start; fixes\",\"downpath\":\"http://127.0.0.1:")
					.append(StandInServers.port()).append(PACKAGES).append(version).append(".apk\"");
		}
		StandInServers.reply(exchange, 200, "application/json",
				json.append('}').toString().getBytes(StandardCharsets.UTF_8));
	}

	private static boolean newer(String version, String than) {
		try {
			return Double.parseDouble(version) > Double.parseDouble(than);
		} catch (RuntimeException e) {
			return false;
		}
	}

	private static Map<String, String> form(String body) {
		Map<String, String> params = new LinkedHashMap<>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) continue;
			String[] kv = pair.split("=", 2);
			params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return params;
	}

	@Override
	public void reset() {
		newest = null;
	}
}
