// Stand-in for the vendor's voice servers (not available here): the voice file store that uploads go
// to and downloads come from, and speech discern at /speechDiscern2. One small HTTP server on
// loopback, on the port that ServerConfig names; stubs/hosts maps its host names to this machine.
// Recognising speech is out of reach, so its text is computed from the AMR frames it gets.
package com.fenberix.extension.stub;

import com.fenberix.extension.config.ServerConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class VoiceServer {

	private static final byte[] AMR_HEADER = "#!AMR\n".getBytes();
	/**
	 * AMR-NB frame sizes after the header byte, by frame type; 15 is a frame with no data.
	 */
	private static final int[] FRAME_SIZES = {12, 13, 15, 17, 19, 20, 26, 31, 5, -1, -1, -1, -1, -1, -1, 0};

	private static HttpServer server;
	private static final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private static final AtomicInteger fileCount = new AtomicInteger();

	/**
	 * Starts the server once on the test environment's port.
	 */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		int port = URI.create(new ServerConfig(true).getSpeechDiscernUrl()).getPort();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/voice/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				if ("POST".equals(exchange.getRequestMethod())) {
					reply(exchange, 200, store(exchange, readAll(exchange.getRequestBody())).getBytes("UTF-8"));
					return;
				}
				byte[] file = files.get(exchange.getRequestURI().getPath());
				reply(exchange, file == null ? 404 : 200, file == null ? "no such file".getBytes() : file);
			}
		});
		server.createContext("/speechDiscern2", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					reply(exchange, 200, discern(exchange).toString().getBytes("UTF-8"));
				} catch (JSONException e) {
					reply(exchange, 500, e.toString().getBytes());
				}
			}
		});
		server.start();
	}

	/**
	 * Keeps the file and answers with its URL on the host the client asked for.
	 */
	private static String store(HttpExchange exchange, byte[] file) {
		String path = "/voice/" + fileCount.incrementAndGet() + ".amr";
		files.put(path, file);
		return "http://" + exchange.getRequestHeaders().getFirst("Host") + path;
	}

	/**
	 * A POSTed AMR file, or the held file that the query's url names.
	 */
	private static JSONObject discern(HttpExchange exchange) throws IOException, JSONException {
		String url = null;
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			if (pair.startsWith("url=")) {
				url = URLDecoder.decode(pair.substring(4), "UTF-8");
			}
		}
		byte[] audio;
		if (url != null) {
			audio = files.get(URI.create(url).getPath());
			if (audio == null) {
				return new JSONObject().put("result", 404).put("msg", "no such voice file: " + url);
			}
		} else {
			audio = readAll(exchange.getRequestBody());
			url = store(exchange, audio);
		}
		int frames = countFrames(audio);
		if (frames <= 0) {
			return new JSONObject().put("result", 415).put("msg", "not an AMR-NB voice");
		}
		long duration = frames * 20L;
		return new JSONObject().put("result", 0).put("msg", "ok").put("url", url).put("voiceDuration", duration)
				.put("content", "voice of " + frames + " frames, " + duration + " ms");
	}

	/**
	 * The number of whole AMR-NB frames after the header, or -1 when the data is not AMR-NB.
	 */
	private static int countFrames(byte[] audio) {
		if (audio.length < AMR_HEADER.length) {
			return -1;
		}
		for (int i = 0; i < AMR_HEADER.length; i++) {
			if (audio[i] != AMR_HEADER[i]) {
				return -1;
			}
		}
		int frames = 0;
		int pos = AMR_HEADER.length;
		while (pos < audio.length) {
			int size = FRAME_SIZES[(audio[pos] >> 3) & 0x0F];
			if (size < 0 || pos + 1 + size > audio.length) {
				return -1;
			}
			pos += 1 + size;
			frames++;
		}
		return frames;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}

	private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
		exchange.sendResponseHeaders(code, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
