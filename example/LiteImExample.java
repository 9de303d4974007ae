/*
 * Runs the LiteIm voice features once, end to end, under Robolectric: it records with upload and
 * discern, plays the uploaded file by URL, sends it as a voice message and reads it back from the
 * room, discerns the local file, then destroys the instance. Each asynchronous step reports
 * through a listener that sets voicePath, voiceUrl or done. The test thread blocks in Device.await
 * until that field changes, so each step starts only after the one before it has ended. Order
 * matters at setup: the voice server, microphone and speaker come first, then init, then the
 * sign-in with an id and a room name.
 */
import android.content.Context;

import com.fenberix.extension.LiteIm;
import com.fenberix.extension.YayaLiteIM;
import com.fenberix.extension.audio.play.PlayListener;
import com.fenberix.extension.audio.record.RecordListener;
import com.fenberix.extension.model.SendVoiceMessageResp;
import com.fenberix.extension.model.SpeechDiscernResp;
import com.fenberix.extension.stub.Device;
import com.fenberix.extension.stub.VoiceServer;
import com.yaya.sdk.RTV;
import com.yaya.sdk.YayaRTV;
import com.yaya.sdk.tlv.protocol.message.TextMessageNotify;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/**
 * The game's part, run under Robolectric: mvn test -Dtest=LiteImExample
 */
@RunWith(RobolectricTestRunner.class)
public class LiteImExample {

	/**
	 * Set in onRecordFinish and used later by speechDiscern, which reads the local file rather
	 * than the URL.
	 */
	private String voicePath;
	private String voiceUrl;
	/**
	 * Shared end flag for several steps. Failure callbacks set it as well as completion callbacks,
	 * so a wait never hangs on an error. It is reset to false before each later wait, so a true
	 * left over from the step before cannot end the next wait early.
	 */
	private boolean done;

	@Test
	public void run() throws Exception {
		// The stand-in voice server, a microphone that hears a tone, a speaker that plays AMR files.
		VoiceServer.start();
		// The amplitude of the tone the microphone hears. RecordPlayTest shows that a higher
		// amplitude gives louder volume notifications than 0.
		Device.microphone(8000);
		Device.speaker();

		Context context = RuntimeEnvironment.getApplication();
		final LiteIm im = YayaLiteIM.getInstance();
		// init has to run before any other LiteIm call. LiteImFixture keeps the same order: init,
		// then login.
		im.init(context, RTV.Env.Test, "1001");
		YayaRTV.getInstance().login(42L, "room-1");

		// In UPLOAD_DISCERN mode the finish callback gets both a download URL and recognised text,
		// as UploadDiscernTest checks.
		im.startVoiceRecord(new File(context.getFilesDir(), "hello.amr").getPath(), LiteIm.RECORD_MODE_UPLOAD_DISCERN,
				new RecordListener() {
					@Override
					public void onRecordStart() {
						System.out.println("recording");
					}

					@Override
					public void onRecordFinish(String path, long duration, String url, String text) {
						System.out.println("recorded " + duration + " ms, uploaded to " + url + ", text: " + text);
						voicePath = path;
						// A non-null voiceUrl is the signal that the wait after stopVoiceRecord is
						// looking for.
						voiceUrl = url;
					}

					@Override
					public void onRecordException(int errorCode, String message) {
						System.out.println("recording failed: " + errorCode + " " + message);
						// A failure sets done instead of voiceUrl, so that wait still ends, and
						// the null check below then returns early.
						done = true;
					}
				});
		// The recording runs for about two seconds of wall-clock time. A recording stopped at once
		// fails with RECORD_LENGTH_UNDER_1S instead.
		final long stopAt = System.currentTimeMillis() + 2000;
		Device.await(() -> System.currentTimeMillis() >= stopAt);
		im.stopVoiceRecord();
		Device.await(() -> voiceUrl != null || done);
		if (voiceUrl == null) {
			return;
		}

		done = false;
		// null passes no digest. With null the tests still play to completion, while a digest that
		// does not match fails with PLAY_EXCEPTION.
		im.startPlayVoiceByUrl(voiceUrl, null, new PlayListener() {
			@Override
			public void onPlayStart() {
				System.out.println("playing " + voiceUrl);
			}

			@Override
			public void onPlayComplete() {
				System.out.println("played to the end");
				done = true;
			}

			@Override
			public void onPlayException(int code, String message) {
				System.out.println("playing failed: " + code + " " + message);
				done = true;
			}
		});
		Device.await(() -> done);

		im.sendVoiceMessage(voiceUrl, 2000, "", new LiteIm.SendVoiceMessageCallBack() {
			@Override
			public void onSendVoiceMessage(SendVoiceMessageResp response) {
				System.out.println("voice message sent: result " + response.getResult());
			}
		});
		// The room's newest notification is turned back into a VoiceMessage, and its file URL is
		// the one that was sent.
		List<TextMessageNotify> room = YayaRTV.getInstance().getMessages();
		System.out.println("read back: " + im.getVoiceMessage(room.get(room.size() - 1)).getFileUrl());

		done = false;
		im.speechDiscern(LiteIm.LANGUAGE.Chinese, LiteIm.TYPE.SimplifiedChinese, voicePath, LiteIm.DURATION.OneDay,
				new LiteIm.SpeechDiscernCallback() {
					@Override
					public void onSpeechDiscernSuccess(SpeechDiscernResp resp) {
						System.out.println("discerned: " + resp.getContent());
						done = true;
					}

					@Override
					public void onSpeechDiscernFail(int failNumber, String failReason) {
						System.out.println("discern failed: " + failNumber + " " + failReason);
						done = true;
					}
				});
		Device.await(() -> done);

		// destroy comes last, after every wait has ended. LiteImFixture also logs out after it.
		im.destroy();
		System.out.println("destroyed");
	}
}
