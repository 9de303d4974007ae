/*
 * Callback contract for receiving blocks of 16-bit PCM samples.
 */
package com.fenberix.extension.audio;

public interface AudioDataListener {
	void onAudioData(short[] audioData);
}
