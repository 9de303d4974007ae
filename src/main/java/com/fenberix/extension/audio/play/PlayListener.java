/*
 * Playback callbacks plus the negative error codes that AudioPlayer and PlayerTask pass to
 * onPlayException.
 */
package com.fenberix.extension.audio.play;

public interface PlayListener {
	public static final int PLAY_FILE_PATH_NOT_FOUND_EXCEPTION = -101; //文件路径不正确
	public static final int IO_EXCEPTION = -102; //IO异常
	public static final int PLAY_EXCEPTION = -103; //播放异常
	public static final int FILE_SIZE_EXCEPTION = -104; //文件长度有异常
	
	void onPlayStart();
	void onPlayComplete();
	void onPlayException(int code, String message);
}
