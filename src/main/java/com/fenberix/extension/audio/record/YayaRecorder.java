/*
 * Starts and stops recording takes, allowing one at a time across the whole process through the
 * static recording flag. startRecord claims the flag, prepares an empty output file and launches a
 * RecorderTask on a new thread, while stopRecord only asks that task to stop. The task clears the
 * flag itself when its thread ends, so startRecord keeps returning false until the previous take
 * has finished.
 */
package com.fenberix.extension.audio.record;

import com.yaya.sdk.MLog;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class YayaRecorder {
  /**
   * Shared with RecorderTask, which resets it when a take ends; each failed startRecord step
   * resets it too.
   */
  public static AtomicBoolean recording = new AtomicBoolean(false);
  private Thread recordThread;
  private RecorderTask recorderTask;

  public boolean startRecord(String outputFilePath, RecordCallback listener) {
    MLog.d("YayaRecorder", "startRecord");
    if (!recording.compareAndSet(false, true)) {
      MLog.w("YayaRecorder", "startRecord --> isRecording:" + recording.get());
      return false;
    }

    RecordCallback callback;
    if (listener == null) {
      callback = new DefaultRecordCallback();
    } else {
      callback = listener;
    }

    File outputFile = new File(outputFilePath);
    if (outputFile.isDirectory()) {
      // A directory path gets the fixed file name yaya_record.amr inside it.
      outputFile = new File(outputFile, "/yaya_record.amr");
    }

    // An old file is removed so the take starts from an empty file; failing to delete or create it
    // aborts with false.
    if (outputFile.exists()) {
      boolean delete = outputFile.delete();
      if (!delete) {
        MLog.w("YayaRecorder", "file exist and can't be delete");
        recording.compareAndSet(true, false);
        return false;
      }
    }

    try {
      boolean newFile = outputFile.createNewFile();
      if (!newFile) {
        MLog.w("YayaRecorder", "can't create new file");
        recording.compareAndSet(true, false);
        return false;
      }
    } catch (IOException e) {
      e.printStackTrace();
      recording.compareAndSet(true, false);
      return false;
    }

    recorderTask = new RecorderTask(callback, outputFile.getAbsolutePath());
    recordThread = new Thread(recorderTask, "YayaRecorder");
    recordThread.start();
    return true;
  }

  public boolean stopRecord() {
    if (!recording.get()) {
      MLog.w("YayaRecorder", "stopRecord --> isRecording:" + recording.get());
      return false;
    }

    if (recorderTask != null) {
      recorderTask.setRecording(false);
    }

    return true;
  }

  /**
   * Empty handlers, used when startRecord is given a null callback.
   */
  private class DefaultRecordCallback implements RecordCallback {

    @Override public void onRecordStart() {

    }

    @Override public void onRecordFinish(String path, long duration) {

    }

    @Override public void onRecordData(byte[] amrData) {

    }

    @Override public void onRecordException(int code, String message) {

    }

  }
}
