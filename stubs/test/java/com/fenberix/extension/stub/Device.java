// Stand-ins for the device under Robolectric, the library's Android host here (no device here): a
// microphone that yields a tone in 20 ms blocks, a speaker whose media player knows each voice file's
// length, and a wait that runs the paused main looper, where the library's callbacks arrive.
package com.fenberix.extension.stub;

import android.os.Looper;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public class Device {

	/**
	 * A 440 Hz tone at the given amplitude (0 is silence), 8000 samples a second in real time.
	 */
	public static void microphone(final int amplitude) {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			private long sample;

			@Override
			public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
				for (int i = 0; i < sizeInShorts; i++) {
					audioData[offsetInShorts + i] = (short) (amplitude * Math.sin(2 * Math.PI * 440 * sample++ / 8000));
				}
				sleep(sizeInShorts / 8);
				return sizeInShorts;
			}
		});
	}

	/**
	 * Plays a voice file for as long as its 12.2 kbit/s AMR frames last: 32 bytes for 20 ms.
	 */
	public static void speaker() {
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				File file = new File((String) ReflectionHelpers.getField(source, "dataSource"));
				return new ShadowMediaPlayer.MediaInfo((int) ((file.length() - 6) / 32 * 20), 0);
			}
		});
	}

	/**
	 * Runs the main looper, its clock going with real time, until done holds; fails after 30 s.
	 */
	public static void await(BooleanSupplier done) {
		long deadline = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			sleep(10);
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
