package standin.servers;

/*
 * A stand-in for the DataStore file service at api.datastore.example
 * (/InternalApi/WujiaApp/DataStore), NOT that service. It keeps the files posted to it in memory:
 * action=post takes the multipart "upfile" part and stores it under dir1/.../name (the network
 * check's log archive, com.galmevo.airplug.detect.DetectHttpHelper); action=get tells whether a
 * file is stored and where to fetch it (a 127.0.0.1 address of this server). Answers are the JSON
 * that ProtraitResponse reads: result "true" or "false", timeStamp, url. Signatures are not checked.
 */

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DataStoreServer implements StandInServers.StandIn {
	static final String HOST = "api.datastore.example";
	static final String PATH = "/InternalApi/WujiaApp/DataStore";
	private static final String FILES = "/datastore/";

	private static final Map<String, byte[]> files = new ConcurrentHashMap<>();

	/** The files stored, by their path dir1/.../name. */
	public static Map<String, byte[]> files() {
		return files;
	}

	@Override
	public boolean serves(String host, String path) {
		return HOST.equals(host) || (StandInServers.isLoopback(host) && path.startsWith(FILES));
	}

	@Override
	public void handle(HttpExchange exchange, String host) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (!HOST.equals(host)) {
			byte[] file = files.get(path.substring(FILES.length()));
			StandInServers.reply(exchange, file == null ? 404 : 200, "application/octet-stream",
					file == null ? new byte[0] : file);
			return;
		}
		if (!path.equals(PATH)) {
			StandInServers.reply(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		Map<String, String> q = StandInServers.query(exchange);
		StringBuilder key = new StringBuilder();
		int dirs = parseInt(q.get("dircount"));
		for (int i = 1; i <= dirs; i++) key.append(q.get("dir" + i)).append('/');
		key.append(q.get("name"));
		boolean ok;
		if ("post".equals(q.get("action")) && "POST".equals(exchange.getRequestMethod())) {
			byte[] upfile = upfile(exchange.getRequestBody().readAllBytes(),
					exchange.getRequestHeaders().getFirst("Content-Type"));
			ok = upfile != null && dirs > 0 && q.get("name") != null;
			if (ok) files.put(key.toString(), upfile);
		} else {
			ok = "get".equals(q.get("action")) && files.containsKey(key.toString());
		}
		String json = "{\"result\":\"" + ok + "\",\"timeStamp\":" + (ok ? System.currentTimeMillis() / 1000 : 0)
				+ ",\"url\":\"" + (ok ? "http://127.0.0.1:" + StandInServers.port() + FILES + key : "") + "\"}";
		StandInServers.reply(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
	}

	/** The content of the multipart body's upfile part, or null. */
	private static byte[] upfile(byte[] body, String contentType) {
		if (contentType == null || !contentType.contains("boundary=")) return null;
		byte[] boundary = ("--" + contentType.substring(contentType.indexOf("boundary=") + 9).trim())
				.getBytes(StandardCharsets.ISO_8859_1);
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String b = new String(boundary, StandardCharsets.ISO_8859_1);
		int part = text.indexOf(b);
		if (part < 0 || text.indexOf("name=\"upfile\"", part) < 0) return null;
		int start = text.indexOf("\r\n\r\n", part);
		int end = text.indexOf("\r\n" + b, start);
		if (start < 0 || end < 0) return null;
		start += 4;
		// the client ends the file with an extra CRLF before the closing boundary
		if (end - 2 >= start && text.startsWith("\r\n", end - 2)) end -= 2;
		byte[] out = new byte[end - start];
		System.arraycopy(body, start, out, 0, out.length);
		return out;
	}

	private static int parseInt(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public void reset() {
		files.clear();
	}
}
