/*
 * Error codes for recording failures. RecorderTask reports four of them through RecordCallback,
 * using RECORD_LENGTH_UNDER_1S for any take under 500 ms or any file under 512 bytes.
 */
package com.fenberix.extension.audio.record;

public interface RecordListener {
	public static final int FILE_NOT_FOUND_EXCEPTION = -100;
	public static final int AUDIO_RECORD_EXCEPTION = -101;
	public static final int RECORD_LENGTH_UNDER_1S = -102;
	public static final int WRITE_DATA_EXCEPTION = -103;
	public static final int RECORD_MODE_EXCEPTION = -104;
	public static final int RECORD_EXCEPTION = -105;
  void onRecordStart();
  void onRecordFinish(String path, long duration,String url,String text);
  void onRecordException(int errorCode, String message);
}
