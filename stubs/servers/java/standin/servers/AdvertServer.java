package standin.servers;

/*
 * A stand-in for the advert server api.adserver.example, NOT that server. It answers the splash's
 * advert check (GET /cgi-bin/i8_adinfo, com.ixnezo.http.GetAdvImg) with one enabled advert, or
 * with none while its campaign is off, and serves that advert's picture and page from 127.0.0.1
 * (the addresses it hands out name this server's port). It keeps the last check's parameters.
 */

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;

public final class AdvertServer implements StandInServers.StandIn {
	static final String HOST = "api.adserver.example";
	/** The advert's picture: an 8 x 6 PNG. */
	public static final int IMAGE_WIDTH = 8;
	public static final int IMAGE_HEIGHT = 6;
	private static final byte[] IMAGE = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAgAAAAGCAIAAABxZ0isAAAAEUlEQVR4nGM4ISeHFTEMpAQAaYgwwWSFouIAAAAASUVORK5CYII=");

	private static volatile Map<String, String> lastCheck = Collections.emptyMap();
	private static volatile boolean campaign = true;

	/** Whether the server has an advert to give (on unless a test turns it off). */
	public static void setCampaign(boolean on) {
		campaign = on;
	}

	/** The parameters of the last advert check the app sent, or an empty map. */
	public static Map<String, String> lastCheck() {
		return lastCheck;
	}

	@Override
	public boolean serves(String host, String path) {
		return HOST.equals(host) || (StandInServers.isLoopback(host) && path.startsWith("/adv/"));
	}

	@Override
	public void handle(HttpExchange exchange, String host) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (HOST.equals(host) && path.equals("/cgi-bin/i8_adinfo")) {
			Map<String, String> q = StandInServers.query(exchange);
			lastCheck = q;
			String base = "http://127.0.0.1:" + StandInServers.port() + "/adv/";
			String json = "{\"result\":0,\"errordesc\":\"\",\"version\":1,\"checktime\":86400,"
					+ "\"ad_showtime\":3,\"language\":\"" + q.getOrDefault("language", "") + "\","
					+ (!campaign ? "\"count\":0,\"ad_is_enable\":0}"
					: "\"count\":1,\"ad_is_enable\":1,\"ad_list\":[{\"pageindex\":0,\"is_add_info\":0,\"animation\":0,"
					+ "\"ad_page_url\":\"" + base + "page1.html\",\"ad_imgpath\":\"adv1.png\","
					+ "\"ad_linkurl\":\"" + base + "adv1.png\"}]}");
			StandInServers.reply(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/adv/adv1.png")) {
			StandInServers.reply(exchange, 200, "image/png", IMAGE);
		} else if (path.equals("/adv/page1.html")) {
			StandInServers.reply(exchange, 200, "text/html; charset=utf-8",
					"<html><body><h1>Smart plug offer</h1></body></html>".getBytes(StandardCharsets.UTF_8));
		} else {
			StandInServers.reply(exchange, 404, "text/plain", new byte[0]);
		}
	}

	@Override
	public void reset() {
		lastCheck = Collections.emptyMap();
	}
}
