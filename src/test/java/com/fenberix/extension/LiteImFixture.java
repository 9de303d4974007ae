/*
 * Base class for LiteIm tests under Robolectric. Before each test it starts the voice server,
 * microphone and speaker, inits LiteIm and logs in; after each test it destroys LiteIm and logs
 * out. Subclasses record through record(), which blocks until the Recording listener reports an
 * end. They read the room's newest message with last(). Callbacks hand their results to the test
 * thread through listener fields that the waits check with Device.await.
 */
package com.fenberix.extension;

import android.content.Context;

import com.fenberix.extension.audio.record.RecordListener;
import com.fenberix.extension.stub.Device;
import com.fenberix.extension.stub.VoiceServer;
import com.yaya.sdk.RTV;
import com.yaya.sdk.YayaRTV;
import com.yaya.sdk.tlv.protocol.message.TextMessageNotify;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.List;

import static org.junit.Assert.assertTrue;

/**
 * The game's part: the stand-in server, microphone and speaker, init and sign-in before each test,
 * destroy and sign-out after it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LiteImFixture {

	protected final LiteIm im = YayaLiteIM.getInstance();
	protected final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void signIn() throws IOException {
		VoiceServer.start();
		Device.microphone(8000);
		Device.speaker();
		im.init(context, RTV.Env.Test, "1001");
		YayaRTV.getInstance().login(42L, "room-1");
	}

	@After
	public void signOut() {
		im.destroy();
		YayaRTV.getInstance().logout();
	}

	/**
	 * Absolute path under the app's files dir. The same name always maps to the same file.
	 */
	protected String path(String name) {
		return new File(context.getFilesDir(), name).getAbsolutePath();
	}

	/**
	 * The newest message in the room.
	 */
	protected static TextMessageNotify last() {
		List<TextMessageNotify> messages = YayaRTV.getInstance().getMessages();
		// An empty room throws here, because size 0 makes the index -1.
		return messages.get(messages.size() - 1);
	}

	/**
	 * Blocks on the wall clock: pass(1000) returns once at least 1000 ms have gone by.
	 */
	protected static void pass(long millis) {
		final long end = System.currentTimeMillis() + millis;
		Device.await(() -> System.currentTimeMillis() >= end);
	}

	/**
	 * Records for about millis in the given mode, stops, and waits for the recording's end.
	 */
	protected Recording record(String name, int mode, long millis) {
		final Recording recording = new Recording();
		// startVoiceRecord returns false when it refuses at once, for example on a null path, an
		// unknown mode or a recording already running.
		assertTrue(im.startVoiceRecord(path(name), mode, recording));
		// Waiting for the start first makes millis count recorded time, not setup time.
		Device.await(() -> recording.started);
		pass(millis);
		im.stopVoiceRecord();
		Device.await(recording::ended);
		return recording;
	}

	protected static class Recording implements RecordListener {
		volatile boolean started;
		String path;
		long duration;
		String url;
		String text;
		/**
		 * A boxed Integer, so null means no error has been reported.
		 */
		Integer error;

		boolean ended() {
			return path != null || error != null;
		}

		@Override
		public void onRecordStart() {
			started = true;
		}

		@Override
		public void onRecordFinish(String path, long duration, String url, String text) {
			this.duration = duration;
			this.url = url;
			this.text = text;
			// path is assigned last, so duration, url and text are already set when ended() turns
			// true.
			this.path = path;
		}

		@Override
		public void onRecordException(int errorCode, String message) {
			error = errorCode;
		}
	}
}
