package standin.servers;

/*
 * A stand-in for the heat pump maker's service server htc-server.example (/cgi-bin/htc), NOT that
 * server. It takes the fault report the heat pump's personal-info page posts (req_op=upload, the
 * device's sn and barcode, the user's contact fields, the fault codes, time and auth = md5 of
 * sn + barcode + time + the shared key) and answers {"result":0} when the report is whole and its
 * auth matches, else {"result":1}. The page reaches it through the system property htc.server.url,
 * which StandInServers sets to this server's loopback address. It keeps the last report for tests.
 */

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class HtcServer implements StandInServers.StandIn {
	static final String HOST = "htc-server.example";
	static final String PATH = "/cgi-bin/htc";
	/** The key the app signs with (its source holds this placeholder). */
	private static final String KEY = "HTC_SRV_KEY_PLACEHOLDER";

	private static volatile Map<String, String> lastReport = Collections.emptyMap();

	/** The fields of the last fault report posted, or an empty map. */
	public static Map<String, String> lastReport() {
		return lastReport;
	}

	/** The address the app is pointed at (the htc.server.url setting). */
	static String url() {
		return "http://127.0.0.1:" + StandInServers.port() + PATH;
	}

	@Override
	public boolean serves(String host, String path) {
		return (HOST.equals(host) || StandInServers.isLoopback(host)) && PATH.equals(path);
	}

	@Override
	public void handle(HttpExchange exchange, String host) throws IOException {
		Map<String, String> form = new LinkedHashMap<>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) continue;
			String[] kv = pair.split("=", 2);
			form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		lastReport = form;
		boolean ok = "POST".equals(exchange.getRequestMethod()) && "upload".equals(form.get("req_op"))
				&& form.get("dev_sn") != null && form.get("barcode") != null && form.get("time") != null
				&& md5(form.get("dev_sn") + form.get("barcode") + form.get("time") + KEY).equals(form.get("auth"));
		StandInServers.reply(exchange, 200, "application/json",
				("{\"result\":" + (ok ? 0 : 1) + ",\"msg\":\"" + (ok ? "ok" : "bad report") + "\"}")
						.getBytes(StandardCharsets.UTF_8));
	}

	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void reset() {
		lastReport = Collections.emptyMap();
	}
}
