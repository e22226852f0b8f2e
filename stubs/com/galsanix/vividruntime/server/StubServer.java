package com.galsanix.vividruntime.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the service's update API and package file server, which can't be had here. It runs
 * on 127.0.0.1 and sets the system property "vividruntime.server", which PathConstants.serverUrl
 * reads to point the code's server host at it. GET serves the file named by the last path segment
 * from its folder ("Range: bytes=N-" resumes); POST application.getUpdateInfo answers from the
 * package versions it is given.
 */
public final class StubServer implements HttpHandler {

	private final File mFilesDir;
	private final Map<String, Integer> mVersions = new HashMap<String, Integer>();
	private HttpServer mServer;

	public StubServer(File filesDir) {
		mFilesDir = filesDir;
	}

	public synchronized void setVersion(String appId, int versionCode) {
		mVersions.put(appId, versionCode);
	}

	public String start() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", this);
		mServer.start();
		String base = "http://127.0.0.1:" + mServer.getAddress().getPort();
		System.setProperty("vividruntime.server", base);
		return base;
	}

	public void stop() {
		System.clearProperty("vividruntime.server");
		mServer.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (exchange.getRequestMethod().equals("POST") && path.endsWith("/application.getUpdateInfo")) {
			byte[] body = updateInfo(readForm(exchange.getRequestBody())).getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
		} else {
			sendFile(exchange, new File(mFilesDir, path.substring(path.lastIndexOf('/') + 1)));
		}
		exchange.close();
	}

	private synchronized String updateInfo(Map<String, String> form) {
		String appId = form.get("applicationId");
		Integer known = mVersions.get(appId);
		if (known == null) {
			return "{\"stat\":\"ng\"}";
		}
		int posted;
		try {
			posted = Integer.parseInt(form.get("versionCode"));
		} catch (Exception e) {
			posted = 0;
		}
		String updated = known > posted ? "true" : "false";
		return "{\"stat\":\"ok\",\"application\":{\"updated\":\"" + updated + "\"},\"apk\":{\"updated\":\""
				+ updated + "\",\"updateUrl\":\"https://service.example/app/gs/1.0.0/rpk/" + appId + ".rpk\"}}";
	}

	private static Map<String, String> readForm(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		for (int n; (n = in.read(chunk)) != -1;) {
			buffer.write(chunk, 0, n);
		}
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : buffer.toString("UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static void sendFile(HttpExchange exchange, File file) throws IOException {
		if (!file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		long from = 0;
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			// Only the start offset of the Range header is read. A request for bytes=N-M still
			// gets everything from N to the end of the file with a 206, whereas HTTP has a server
			// stop at byte M.
			from = Long.parseLong(range.substring(6, range.indexOf('-')));
		}
		long length = file.length() - from;
		if (from > 0) {
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (file.length() - 1) + "/" + file.length());
		}
		exchange.sendResponseHeaders(from > 0 ? 206 : 200, length);
		InputStream in = new FileInputStream(file);
		try {
			in.skip(from);
			OutputStream out = exchange.getResponseBody();
			byte[] chunk = new byte[4096];
			for (int n; (n = in.read(chunk)) != -1;) {
				out.write(chunk, 0, n);
			}
		} finally {
			in.close();
		}
	}
}
