/*
 * Receives recorder events on the main thread: start, each encoded frame, finish and errors.
 */
package com.fenberix.extension.audio.record;

public interface RecordCallback {
  void onRecordStart();

  void onRecordFinish(String path, long duration);

  void onRecordData(byte[] amrData);

  void onRecordException(int code, String message);
}
