// Stand-in for the AMR codec's native library (not available here): hands on to Debian's
// libopencore-amrnb through JNA, so the frames are real AMR-NB.
package com.fenberix.jni;

import com.sun.jna.Library;
import com.sun.jna.Pointer;

public class Native {

	interface AmrNb extends Library {
		Pointer Encoder_Interface_init(int dtx);

		int Encoder_Interface_Encode(Pointer state, int mode, short[] speech, byte[] out, int forceSpeech);

		void Encoder_Interface_exit(Pointer state);
	}

	/**
	 * One AMR-NB frame is 160 samples, 20 ms at 8000 Hz.
	 */
	private static final int FRAME_SAMPLES = 160;

	private static AmrNb codec;
	private static Pointer encoder;

	public static synchronized void codec_AmrEncoder2_open() {
		if (codec == null) {
			codec = com.sun.jna.Native.load("opencore-amrnb", AmrNb.class);
		}
		if (encoder == null) {
			encoder = codec.Encoder_Interface_init(0);
		}
	}

	/**
	 * Encodes one frame of 16-bit little-endian PCM into amr in the given mode; returns the frame's
	 * length, or -1 when the encoder is not open or amr is too small.
	 */
	public static synchronized int codec_AmrEncoder2_pcm2amr(byte[] pcm, byte[] amr, int mode) {
		if (encoder == null) {
			return -1;
		}
		short[] speech = new short[FRAME_SAMPLES];
		for (int i = 0; i < FRAME_SAMPLES && 2 * i + 1 < pcm.length; i++) {
			speech[i] = (short) ((pcm[2 * i] & 0xFF) | (pcm[2 * i + 1] << 8));
		}
		byte[] frame = new byte[64];
		int len = codec.Encoder_Interface_Encode(encoder, mode, speech, frame, 0);
		if (len < 0 || len > amr.length) {
			return -1;
		}
		System.arraycopy(frame, 0, amr, 0, len);
		return len;
	}

	public static synchronized void codec_AmrEncoder2_close() {
		if (encoder != null) {
			codec.Encoder_Interface_exit(encoder);
			encoder = null;
		}
	}
}
