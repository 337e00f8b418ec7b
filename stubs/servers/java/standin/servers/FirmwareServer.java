package standin.servers;

/*
 * A stand-in for the device maker's firmware download server firmware.devserver.example, NOT that
 * server. The stand-in device library's ClGetDevStateInfo hands out a release_url (Wi-Fi module)
 * or stm_release_url (microcontroller) on it, /dev/<sn>/fw-<version>.bin or /stm/<sn>/fw-<version>.bin
 * (sn as 12 digits), which the app's device upgrade downloads. It makes that firmware image from the
 * path: a first line "FIRMWARE <sn> <version>" and filler bytes, IMAGE_SIZE bytes in all. Any other
 * path on the host gets 404.
 */

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FirmwareServer implements StandInServers.StandIn {
	static final String HOST = "firmware.devserver.example";
	private static final Pattern IMAGE = Pattern.compile("/(?:dev|stm)/(\\d{12})/fw-([^/]+)\\.bin");
	/** The size of every image, in bytes: four of the download's progress steps. */
	private static final int IMAGE_SIZE = 256 * 1024;

	/** The firmware image the server hands out for a device's serial and a version. */
	private static byte[] imageOf(String sn, String version) {
		byte[] head = ("FIRMWARE " + sn + " " + version + "\n").getBytes(StandardCharsets.US_ASCII);
		byte[] image = new byte[IMAGE_SIZE];
		for (int i = head.length; i < image.length; i++) {
			image[i] = (byte) (i * 31 + 7);
		}
		System.arraycopy(head, 0, image, 0, head.length);
		return image;
	}

	@Override
	public boolean serves(String host, String path) {
		return HOST.equals(host);
	}

	@Override
	public void handle(HttpExchange exchange, String host) throws IOException {
		Matcher m = IMAGE.matcher(exchange.getRequestURI().getPath());
		if (!m.matches()) {
			StandInServers.reply(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		// reply() sends the body's length as the Content-Length the download's progress is reckoned from
		StandInServers.reply(exchange, 200, "application/octet-stream", imageOf(m.group(1), m.group(2)));
	}

	@Override
	public void reset() {
	}
}
