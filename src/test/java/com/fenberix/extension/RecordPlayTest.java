/*
 * Tests recording and local playback through LiteIm, plus VoicePlayer used directly. The recording
 * tests check the AMR file layout, refusals of bad input, the deadline stop, and that volume
 * notifications follow the microphone's amplitude. The playback tests use Playback, a listener
 * that records start, completion and the error code. They cover playing to the end, stopping,
 * missing files, a play issued right after the player thread starts, and a player that is stopped
 * or fails while it prepares.
 */
package com.fenberix.extension;

import android.media.MediaPlayer;
import android.os.SystemClock;

import com.fenberix.extension.audio.play.AudioPlayer;
import com.fenberix.extension.audio.play.PlayListener;
import com.fenberix.extension.audio.record.RecordListener;
import com.fenberix.extension.stub.Device;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Recording to a file, the volume while recording, and playing a local file.
 */
public class RecordPlayTest extends LiteImFixture {

	@Test
	public void recordsAmrFile() throws IOException {
		// The listener is built here rather than through record(), so isRecording can be checked
		// while the recording runs.
		final Recording recording = new Recording();
		assertTrue(im.startVoiceRecord(path("a.amr"), LiteIm.RECORD_MODE_DEFAULT, recording));
		Device.await(() -> recording.started);
		assertTrue(im.isRecording());
		pass(1000);
		assertTrue(im.stopVoiceRecord());
		Device.await(recording::ended);
		assertFalse(im.isRecording());

		// The finish reports the path it was given. DEFAULT mode uploads nothing, so url and text
		// stay null.
		assertEquals(path("a.amr"), recording.path);
		assertTrue(recording.duration >= 1000);
		assertNull(recording.url);
		assertNull(recording.text);
		byte[] amr = Files.readAllBytes(Paths.get(recording.path));
		// The file is the 6-byte AMR header followed only by whole 32-byte frames.
		assertArrayEquals("#!AMR\n".getBytes(), Arrays.copyOf(amr, 6));
		assertEquals(0, (amr.length - 6) % 32);
		// More than 40 frames. At 20 ms a frame, the rate UploadDiscernTest's discern text uses,
		// one second gives 50 frames.
		assertTrue(amr.length > 6 + 32 * 40);
		// Every frame begins with the same byte, checked from offset 6 in steps of 32.
		for (int frame = 6; frame < amr.length; frame += 32) {
			assertEquals(0x3C, amr[frame]);
		}
	}

	@Test
	public void recordingMistakes() {
		Recording noPath = new Recording();
		// The error reaches the listener before startVoiceRecord returns, so no wait is needed.
		assertFalse(im.startVoiceRecord(null, LiteIm.RECORD_MODE_DEFAULT, noPath));
		assertEquals(Integer.valueOf(RecordListener.FILE_NOT_FOUND_EXCEPTION), noPath.error);
		Recording badMode = new Recording();
		// 4 is not one of the record modes.
		assertFalse(im.startVoiceRecord(path("m.amr"), 4, badMode));
		assertEquals(Integer.valueOf(RecordListener.RECORD_MODE_EXCEPTION), badMode.error);

		final Recording tooShort = new Recording();
		assertTrue(im.startVoiceRecord(path("s.amr"), LiteIm.RECORD_MODE_DEFAULT, tooShort));
		// A second start while one recording is running is refused and returns false.
		assertFalse(im.startVoiceRecord(path("t.amr"), LiteIm.RECORD_MODE_DEFAULT, new Recording()));
		Device.await(() -> tooShort.started);
		// Stopping right after the start ends with RECORD_LENGTH_UNDER_1S, not a finish.
		im.stopVoiceRecord();
		Device.await(tooShort::ended);
		assertEquals(Integer.valueOf(RecordListener.RECORD_LENGTH_UNDER_1S), tooShort.error);
	}

	@Test
	public void recordingStopsAtItsDeadline() {
		final Recording recording = new Recording();
		im.startVoiceRecord(path("d.amr"), LiteIm.RECORD_MODE_DEFAULT, recording);
		Device.await(() -> recording.started);
		pass(600);
		// As if the 60 s had run out: the handler's next tick stops the recording.
		((YayaLiteIM) im).recordDeadline = System.currentTimeMillis();
		Device.await(recording::ended);
		// The deadline stop ends with a normal finish and the file path, not an error.
		assertEquals(path("d.amr"), recording.path);
	}

	@Test
	public void notifiesVolumeWhileRecording() {
		// A tone of amplitude 8000 must give a louder average than silence.
		assertTrue(loudestVolume(8000) > loudestVolume(0));
	}

	private float loudestVolume(int amplitude) {
		Device.microphone(amplitude);
		// Starts at -1, so the check at the end proves that at least one notification with a value
		// of 0 or more arrived.
		final float[] loudest = {-1};
		im.setVolumeNotifyListener(new LiteIm.VolumeNotifyListener() {
			@Override
			public void onIMRecordVolumeNotify(float averageDecibel, float peakDecibel) {
				// Keeps only the loudest average decibel. The peak value is ignored.
				loudest[0] = Math.max(loudest[0], averageDecibel);
			}

			@Override
			public void onIMPlayVolumeNotify(float averageDecibel, float peakDecibel) {
			}
		});
		record("v.amr", LiteIm.RECORD_MODE_DEFAULT, 300);
		// Cleared so later recordings in the same test do not write into this array.
		im.setVolumeNotifyListener(null);
		assertTrue(loudest[0] >= 0);
		return loudest[0];
	}

	@Test
	public void playsLocalFile() {
		String path = record("p.amr", LiteIm.RECORD_MODE_DEFAULT, 1000).path;
		Playback playback = new Playback();
		assertTrue(im.startPlayVoice(path, playback));
		Device.await(() -> playback.started);
		// isPlaying is true between the start and the completion callback.
		assertTrue(im.isPlaying());
		Device.await(() -> playback.completed);
		assertFalse(im.isPlaying());

		Playback stopped = new Playback();
		long start = SystemClock.uptimeMillis();
		im.startPlayVoice(path, stopped);
		Device.await(() -> stopped.started);
		// A stop during play still ends with onPlayComplete rather than an error.
		assertTrue(im.stopPlayVoice());
		Device.await(() -> stopped.completed);
		// Ended before the file's second of voice had played out on the player's clock.
		assertTrue(SystemClock.uptimeMillis() - start < 900);
	}

	@Test
	public void playingMissingFileFails() {
		Playback empty = new Playback();
		// Both an empty path and a file that does not exist are refused at once with
		// PLAY_FILE_PATH_NOT_FOUND_EXCEPTION.
		assertFalse(im.startPlayVoice("", empty));
		assertEquals(Integer.valueOf(PlayListener.PLAY_FILE_PATH_NOT_FOUND_EXCEPTION), empty.error);
		Playback missing = new Playback();
		assertFalse(im.startPlayVoice(path("none.amr"), missing));
		assertEquals(Integer.valueOf(PlayListener.PLAY_FILE_PATH_NOT_FOUND_EXCEPTION), missing.error);
	}

	@Test
	public void playsRightAfterThePlayerStarts() throws IOException {
		String path = path("q.amr");
		// 6 + 64 bytes: the length of the header plus two 32-byte frames.
		Files.write(Paths.get(path), new byte[6 + 32 * 2]);
		// A few times over, since the play call races the loop thread's first wait.
		for (int i = 0; i < 3; i++) {
			// Builds a fresh VoicePlayer on its own AudioPlayer, bypassing LiteIm. start() has to
			// come before play(), and stop() ends each round.
			VoicePlayer voicePlayer = new VoicePlayer(new AudioPlayer());
			final String[] completed = new String[1];
			voicePlayer.setCallback(new VoicePlayer.PlaybackCallback() {
				@Override
				public void onStarted(String url) {
				}

				@Override
				public void onCompleted(String url) {
					completed[0] = url;
				}

				@Override
				public void onFailed(int errorCode, String reason, String url) {
				}
			});
			voicePlayer.start();
			assertTrue(voicePlayer.play(path));
			Device.await(() -> completed[0] != null);
			// The completion callback carries the path that was played.
			assertEquals(path, completed[0]);
			voicePlayer.stop();
		}
	}

	@Test
	public void playerThatCannotPrepareIsFreed() throws IOException {
		String path = path("n.amr");
		Files.write(Paths.get(path), "not a voice".getBytes());
		// Every source reports a duration of 1000 and a negative preparation delay, so the shadow
		// player stays in PREPARING until the test acts.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, -1));
		AtomicReference<ShadowMediaPlayer> preparing = new AtomicReference<ShadowMediaPlayer>();
		// Captures the shadow of each MediaPlayer as it is created, so the test can read its state
		// and raise its error.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> preparing.set(shadow));

		Playback stopped = startPreparing(path, preparing);
		// A stop while the player is preparing ends with completion, no start and no error.
		assertTrue(im.stopPlayVoice());
		Device.await(() -> stopped.completed);
		assertFalse(stopped.started);
		assertNull(stopped.error);

		// The platform reports a file it can't decode as an error instead of the prepared event.
		Playback undecodable = startPreparing(path, preparing);
		preparing.get().invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_MALFORMED);
		Device.await(() -> undecodable.completed);
		assertEquals(Integer.valueOf(PlayListener.PLAY_EXCEPTION), undecodable.error);
		// After the error, playback is no longer reported as running.
		assertFalse(im.isPlaying());
	}

	private Playback startPreparing(String path, AtomicReference<ShadowMediaPlayer> preparing) {
		// Cleared so the wait below sees the new player, not the one from the previous call.
		preparing.set(null);
		Playback playback = new Playback();
		assertTrue(im.startPlayVoice(path, playback));
		Device.await(() -> preparing.get() != null && preparing.get().getState() == ShadowMediaPlayer.State.PREPARING);
		return playback;
	}

	static class Playback implements PlayListener {
		/**
		 * Written by the playback callbacks and polled by Device.await.
		 */
		volatile boolean started;
		volatile boolean completed;
		Integer error;

		@Override
		public void onPlayStart() {
			started = true;
		}

		@Override
		public void onPlayComplete() {
			completed = true;
		}

		@Override
		public void onPlayException(int code, String message) {
			error = code;
		}
	}
}
