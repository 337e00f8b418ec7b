package standin.servers;

/*
 * A stand-in for the QR-login authorisation server, NOT that server. A device that wants the
 * phone's account (a panel, a TV box) shows a QR code: showCode builds it as such a device would
 * ({"type","random","data"}, data = AES-ECB of {serverType, sn, url, random, key} under random +
 * the app's fixed key, in Base64), with a code that stays valid for the given time. The phone's
 * answer (GET <url>&result=ok|refuse&key=...) is checked against the code: {"code":0} and the
 * answer kept; 25 for a code past its time; 24 for an unknown code or a wrong key.
 */

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class QrLoginServer implements StandInServers.StandIn {
	static final String HOST = "qrlogin.authserver.example";
	private static final String FIXED_KEY = "AES_FIXED_KEY_00";
	private static final String ALNUM = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
	private static final SecureRandom RANDOM = new SecureRandom();

	private static final class Code {
		long sn;
		String key;
		long validUntil;
		volatile String answer;
	}

	private static final Map<String, Code> codes = new ConcurrentHashMap<>();

	private static String random(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(ALNUM.charAt(RANDOM.nextInt(ALNUM.length())));
		}
		return sb.toString();
	}

	/** The QR code text a device of this serial shows, valid for validMillis from now. */
	public static String showCode(long sn, long validMillis) {
		Code c = new Code();
		c.sn = sn;
		c.key = random(24);
		c.validUntil = System.currentTimeMillis() + validMillis;
		String session = random(12);
		codes.put(session, c);
		String random = random(16);
		String msg = "{\"serverType\":1,\"sn\":" + sn + ",\"url\":\"http://" + HOST + "/qrlogin?session=" + session
				+ "\",\"random\":\"" + random + "\",\"key\":\"" + c.key + "\"}";
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec((random + FIXED_KEY).getBytes(StandardCharsets.UTF_8), "AES"));
			String data = Base64.getEncoder().encodeToString(cipher.doFinal(msg.getBytes(StandardCharsets.UTF_8)));
			return "{\"type\":\"login\",\"random\":\"" + random + "\",\"data\":\"" + data + "\"}";
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The phone's answer ("ok" or "refuse") to the last code the device of this serial showed, or null. */
	public static String answer(long sn) {
		String answer = null;
		for (Code c : codes.values()) {
			if (c.sn == sn && c.answer != null) {
				answer = c.answer;
			}
		}
		return answer;
	}

	@Override
	public boolean serves(String host, String path) {
		return HOST.equals(host);
	}

	@Override
	public void handle(HttpExchange exchange, String host) throws IOException {
		if (!exchange.getRequestURI().getPath().equals("/qrlogin")) {
			StandInServers.reply(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		Map<String, String> q = StandInServers.query(exchange);
		Code c = codes.get(q.getOrDefault("session", ""));
		int code;
		if (c == null || !c.key.equals(q.get("key"))) {
			code = 24;
		} else if (System.currentTimeMillis() > c.validUntil) {
			code = 25;
		} else {
			c.answer = q.get("result");
			code = 0;
		}
		StandInServers.reply(exchange, 200, "application/json",
				("{\"code\":" + code + "}").getBytes(StandardCharsets.UTF_8));
	}

	@Override
	public void reset() {
		codes.clear();
	}
}
