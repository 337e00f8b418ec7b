package standin.servers;

/*
 * A stand-in for the advert server api.adserver.example, NOT that server. It answers the splash's
 * advert check (GET /cgi-bin/i8_adinfo, com.ixnezo.http.GetAdvImg) with one enabled advert, or
 * with none while its campaign is off, and serves that advert's picture and page from 127.0.0.1
 * (the addresses it hands out name this server's port), the picture as a file that is no picture
 * while a test breaks it. It keeps the last check's parameters.
 * It answers the banner query (GET /cgi-bin/i8_bannerinfo, com.ixnezo.http.GetBannerImg) from the
 * banners it holds: those of the query's language, a device's own (by the query's sn, or devsn)
 * before those for everyone; it serves their pictures and counts their downloads.
 */

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AdvertServer implements StandInServers.StandIn {
	static final String HOST = "api.adserver.example";
	/** The advert's picture: an 8 x 6 PNG. */
	public static final int IMAGE_WIDTH = 8;
	public static final int IMAGE_HEIGHT = 6;
	private static final byte[] IMAGE = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAgAAAAGCAIAAABxZ0isAAAAEUlEQVR4nGM4ISeHFTEMpAQAaYgwwWSFouIAAAAASUVORK5CYII=");

	/** The IR remote host's serial: the server holds a banner of the host's own. */
	public static final long IR_HOST_SN = 100000000096L;
	/** The banners the server holds (ids 1 to 3). */
	private static final Banner[] BANNERS = {
			new Banner(3, "english", IR_HOST_SN, "0xFF8800", "Remote host tips",
					"iVBORw0KGgoAAAANSUhEUgAAAAoAAAAECAIAAAA4WjmaAAAAEUlEQVR42mP438GABzHQUhoA9PY9GdUzxUEAAAAASUVORK5CYII="),
			new Banner(1, "english", 0, "0x336699", "Smart home week",
					"iVBORw0KGgoAAAANSUhEUgAAAAwAAAAFCAIAAAD+GJp4AAAAEUlEQVR42mMwTptJEDEMQkUA1ERHuYrbUU4AAAAASUVORK5CYII="),
			new Banner(2, "chinese", 0, "0x993333", "Smart home week",
					"iVBORw0KGgoAAAANSUhEUgAAAAwAAAAFCAIAAAD+GJp4AAAAEUlEQVR42mOYaWxMEDEMQkUAsi47xfnu0/IAAAAASUVORK5CYII=")};

	/** One banner: its picture, the text colour over it and its page; for one device's serial, or 0 for everyone. */
	private static final class Banner {
		final int id;
		final String language;
		final long sn;
		final String colour;
		final String title;
		final byte[] picture;

		Banner(int id, String language, long sn, String colour, String title, String png) {
			this.id = id;
			this.language = language;
			this.sn = sn;
			this.colour = colour;
			this.title = title;
			this.picture = Base64.getDecoder().decode(png);
		}
	}

	private static volatile Map<String, String> lastCheck = Collections.emptyMap();
	private static volatile Map<String, String> lastBannerQuery = Collections.emptyMap();
	private static final Map<Integer, Integer> bannerDownloads = new ConcurrentHashMap<>();
	private static volatile boolean campaign = true;
	private static volatile boolean pictureBroken = false;

	/** Whether the server has an advert to give (on unless a test turns it off). */
	public static void setCampaign(boolean on) {
		campaign = on;
	}

	/** Whether the advert's picture is served as a file that is no picture (off unless a test turns it on). */
	public static void setPictureBroken(boolean broken) {
		pictureBroken = broken;
	}

	/** The parameters of the last advert check the app sent, or an empty map. */
	public static Map<String, String> lastCheck() {
		return lastCheck;
	}

	/** The parameters of the last banner query the app sent, or an empty map. */
	public static Map<String, String> lastBannerQuery() {
		return lastBannerQuery;
	}

	/** How often the picture of the banner of this id was downloaded since the start. */
	public static int bannerDownloads(int id) {
		return bannerDownloads.getOrDefault(id, 0);
	}

	/** The picture of the banner of this id, as the server serves it. */
	public static byte[] bannerPicture(int id) {
		return banner(id).picture;
	}

	/** The text colour of the banner of this id, as the server gives it (0xRRGGBB). */
	public static int bannerColour(int id) {
		return Integer.parseInt(banner(id).colour.substring(2), 16);
	}

	private static Banner banner(int id) {
		for (Banner b : BANNERS) {
			if (b.id == id) return b;
		}
		return null;
	}

	@Override
	public boolean serves(String host, String path) {
		return HOST.equals(host) || (StandInServers.isLoopback(host) && (path.startsWith("/adv/") || path.startsWith("/banner/")));
	}

	/** The answer to a banner query: the banners of its language, the device's own first. */
	private static String banners(Map<String, String> q) {
		String language = q.getOrDefault("language", "chinese");
		String sn = q.containsKey("devsn") ? q.get("devsn") : q.getOrDefault("sn", "");
		long dev = sn.matches("\\d{1,18}") ? Long.parseLong(sn) : 0;
		String base = "http://127.0.0.1:" + StandInServers.port() + "/banner/";
		StringBuilder list = new StringBuilder();
		int count = 0;
		for (Banner b : BANNERS) {
			if (!b.language.equals(language) || (b.sn != 0 && b.sn != dev)) continue;
			list.append(count++ == 0 ? "" : ",")
					.append("{\"sn\":").append(b.id).append(",\"share\":0,\"callback\":0,")
					.append("\"down_url\":\"").append(base).append("banner").append(b.id).append(".png?id=").append(b.id).append("\",")
					.append("\"img_name\":\"banner").append(b.id).append(".png\",\"txt_color\":\"").append(b.colour).append("\",")
					.append("\"url\":\"").append(base).append("page").append(b.id).append(".html\",")
					.append("\"title\":\"").append(b.title).append("\",\"content\":\"").append(b.title).append("\",\"share_pic\":\"\"}");
		}
		return "{\"result\":0,\"errordesc\":\"\",\"version\":\"1\",\"checktime\":86400,\"language\":\"" + language + "\","
				+ "\"count\":" + count + ",\"banner_list\":[" + list + "]}";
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
		} else if (HOST.equals(host) && path.equals("/cgi-bin/i8_bannerinfo")) {
			Map<String, String> q = StandInServers.query(exchange);
			lastBannerQuery = q;
			StandInServers.reply(exchange, 200, "application/json", banners(q).getBytes(StandardCharsets.UTF_8));
		} else if (path.matches("/banner/banner\\d\\.png") && banner(path.charAt(14) - '0') != null) {
			Banner b = banner(path.charAt(14) - '0');
			bannerDownloads.merge(b.id, 1, Integer::sum);
			StandInServers.reply(exchange, 200, "image/png", b.picture);
		} else if (path.matches("/banner/page\\d\\.html") && banner(path.charAt(12) - '0') != null) {
			StandInServers.reply(exchange, 200, "text/html; charset=utf-8",
					("<html><body><h1>" + banner(path.charAt(12) - '0').title + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/adv/adv1.png")) {
			StandInServers.reply(exchange, 200, "image/png", pictureBroken ? "not a picture".getBytes(StandardCharsets.UTF_8) : IMAGE);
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
		lastBannerQuery = Collections.emptyMap();
		bannerDownloads.clear();
	}
}
