package kr.co.mironix.tracking;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the tracking server that Config names. An HTTPS server on 127.0.0.1: it accepts
 * GET /app/track/install/RUID and GET /app/track/event/EVENT/RUID with 200 when
 * x-app-tracking-signature is the MD5 of the key's two parts around x-app-tracking-timestamp, as
 * HttpHelper signs, 401 otherwise, and keeps the paths it accepted; / answers 200 with a short
 * text, any other path 404.
 *
 * Usage: TrackingServerStandIn PORT KEYSTORE.p12 PASSWORD
 */
public class TrackingServerStandIn implements HttpHandler {
	public static final String Greeting = "Tracking server stand-in";

	final HttpsServer server;
	/** The paths of the reports it accepted, in order. */
	public final List<String> accepted = Collections.synchronizedList(new ArrayList<String>());

	public TrackingServerStandIn(int port, String keyStore, String password) throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(keyStore)) {
			keys.load(in, password.toCharArray());
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, password.toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), null, null);

		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/", this);
	}

	public static void main(String[] args) throws Exception {
		new TrackingServerStandIn(Integer.parseInt(args[0]), args[1], args[2]).start();
		System.out.println("[tracking] listening on 127.0.0.1:" + args[0]);
	}

	public TrackingServerStandIn start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	/** What HttpHelper signs: the MD5 of the key's first part, the timestamp and its second part. */
	static String signature(String timeStamp) {
		StringTokenizer parts = new StringTokenizer(new String(HttpHelper.TRACK_KEY), ".");
		return CommonUtil.getMD5String(parts.nextToken() + timeStamp + parts.nextToken());
	}

	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getRawPath();
		String[] parts = path.split("/");
		int status;
		String body = "";
		if (path.equals("/")) {
			status = 200;
			body = Greeting;
		} else if (path.startsWith("/app/track/install/") && parts.length == 5
				|| path.startsWith("/app/track/event/") && parts.length == 6) {
			String timeStamp = exchange.getRequestHeaders().getFirst("x-app-tracking-timestamp");
			String signature = exchange.getRequestHeaders().getFirst("x-app-tracking-signature");
			if (timeStamp != null && signature(timeStamp).equals(signature)) {
				status = 200;
				accepted.add(path);
				System.out.println("[tracking] accepted " + path);
			} else {
				status = 401;
			}
		} else {
			status = 404;
		}
		byte[] bytes = body.getBytes("UTF-8");
		boolean head = exchange.getRequestMethod().equals("HEAD");
		exchange.sendResponseHeaders(status, head || bytes.length == 0 ? -1 : bytes.length);
		if (!head && bytes.length > 0) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		}
		exchange.close();
	}
}
