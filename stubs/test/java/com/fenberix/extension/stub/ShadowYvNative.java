// Stand-in for the native file-transfer library behind YvNative (not available here): a Robolectric
// shadow of its native methods. It gathers the pieces of each upload session and, on the finishing
// piece, stores the voice at the stand-in voice server and calls back as the native library does.
package com.fenberix.extension.stub;

import com.fenberix.extension.config.ServerConfig;
import com.fenberix.im.jni.YvNative;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@Implements(YvNative.class)
public class ShadowYvNative {

	/**
	 * What YvToolUpload answers before YvToolInit.
	 */
	static final int NOT_INITIALIZED = 10000;

	private static YvNative receiver;
	private static String server;
	private static final Map<String, ByteArrayOutputStream> sessions = new HashMap<String, ByteArrayOutputStream>();
	private static final Executor transfers = Executors.newSingleThreadExecutor();
	private static final OkHttpClient http = new OkHttpClient();

	/**
	 * Makes ready and keeps the YvNative that gets the callbacks; the last argument is 1 for the
	 * oversea servers.
	 */
	@Implementation
	protected static synchronized int YvToolInit(long appId, long fenberixId, String path, int intervalTime, int oversea) {
		receiver = new YvNative();
		URI discern = URI.create(new ServerConfig(oversea != 1).getSpeechDiscernUrl());
		server = discern.getScheme() + "://" + discern.getAuthority();
		return 0;
	}

	@Implementation
	protected static synchronized void YvToolRelease() {
		receiver = null;
		sessions.clear();
	}

	/**
	 * Takes one piece of the session; discern 1 asks for the text too, and finished 1 ends the
	 * session and starts the transfer.
	 */
	@Implementation
	protected static synchronized int YvToolUpload(String session, byte[] piece, int length, int discern, int finished) {
		if (receiver == null) {
			return NOT_INITIALIZED;
		}
		ByteArrayOutputStream voice = sessions.get(session);
		if (voice == null) {
			voice = new ByteArrayOutputStream();
			sessions.put(session, voice);
		}
		voice.write(piece, 0, length);
		if (finished == 1) {
			sessions.remove(session);
			transfer(receiver, server, voice.toByteArray(), discern == 1);
		}
		return 0;
	}

	private static void transfer(final YvNative to, final String base, final byte[] frames, final boolean discern) {
		transfers.execute(new Runnable() {
			@Override
			public void run() {
				if (frames.length == 0) {
					to.YvToolCallBackJava(1, 1, "no audio in the session", base, null, 0);
					return;
				}
				try {
					byte[] voice = new byte[6 + frames.length];
					System.arraycopy("#!AMR\n".getBytes(), 0, voice, 0, 6);
					System.arraycopy(frames, 0, voice, 6, frames.length);
					String url = call(new Request.Builder().url(base + "/voice/")
							.post(RequestBody.create(MediaType.parse("audio/amr"), voice)).build());
					to.YvToolCallBackJava(1, 0, "", base, url, 100);
					if (discern) {
						JSONObject result = new JSONObject(call(new Request.Builder()
								.url(base + "/speechDiscern2?url=" + url).build()));
						to.YvToolCallBackJava(2, result.getInt("result"), result.getString("msg"), url,
								result.optString("content", null), 100);
					}
				} catch (IOException | JSONException e) {
					to.YvToolCallBackJava(1, 2, e.toString(), base, null, 0);
				}
			}
		});
	}

	private static String call(Request request) throws IOException {
		Response response = http.newCall(request).execute();
		try {
			if (!response.isSuccessful()) {
				throw new IOException("HTTP " + response.code());
			}
			return response.body().string();
		} finally {
			response.close();
		}
	}
}
