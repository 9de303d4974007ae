/*
 * Captures microphone audio at 8000 Hz mono 16-bit on its own thread and encodes each 160-sample
 * block through the native AMR encoder. The frames are written after a file header. Each block
 * also goes to VolumeAnalyzer, and each written frame is posted to the RecordCallback along with
 * start, finish and error events on the main thread. The loop runs until setRecording(false) or a
 * failure. run then releases the recorder and encoder and clears the shared YayaRecorder.recording
 * flag on each return path so another take can start.
 */
package com.fenberix.extension.audio.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.Handler;
import android.os.Looper;

import com.yaya.sdk.MLog;
import com.yaya.sdk.util.ByteUtils;
import com.fenberix.extension.audio.VolumeAnalyzer;
import com.fenberix.jni.Native;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executor;

public class RecorderTask implements Runnable {


  private Handler mainHandler = new Handler(Looper.getMainLooper());

  private Executor callbackExecutor = new Executor() {
    @Override
    public void execute(Runnable command) {
      mainHandler.post(command);
    }
  };

  private final RecordCallback listener;
  private volatile boolean recording;
  private AudioRecord audioRecord;
  private File outputFile;


  /**
   * Written once, ahead of the first accepted frame; a take with no accepted frame leaves the file
   * empty.
   */
  private static final  byte[] amrHeader = {35, 33, 65, 77, 82, 10};

  private boolean  headerWritten=false;


  private NoiseSuppressor noiseSuppressor;

  private AutomaticGainControl gainControl;

  /**
   * Indexed by the 4-bit field that frameSizeOf takes from a frame's first byte; frameSizeOf adds
   * one to the entry.
   */
  private static  int[] frameSizes = {12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0};

  /**
   * Equals 31 + 1 = 32; this is both the largest encoder result accepted and the only frame size
   * written.
   */
  private static final int MAX_FRAME_BYTES = frameSizes[7] + 1;

  private void initAudioRecord() {
    int minBufferSizeInBytes = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
    minBufferSizeInBytes *= 2;
    audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT, minBufferSizeInBytes);
    MLog.i("RecorderTask", "AudioRecord init with MinBufferSizeInBytes=" + minBufferSizeInBytes);
  }

  /**
   * The AudioRecord is built here on the caller's thread, but run releases it on the record
   * thread.
   */
  RecorderTask(RecordCallback listener, String path) {
    this.listener = listener;
    initAudioRecord();
    outputFile = new File(path);
  }

  synchronized boolean isRecording() {
    return recording;
  }

  synchronized void setRecording(boolean recording) {
    this.recording = recording;
    MLog.d("RecorderTask", "setRecording --> isRecording:" + this.recording);
  }

  /**
   * Samples per read: frequency / 50 is 20 ms of audio, so 160 samples at 8000 Hz.
   */
  private int calcFrameLength(int frequency) {  //执行一次读操作的数据长度
    return  frequency / 50;
  }

  @Override public void run() {
    MLog.d("RecorderTask", "Thread start:" + Thread.currentThread().getId());
    setRecording(true);

    final FileOutputStream fos;

    try {
      fos = new FileOutputStream(outputFile);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      onRecordException(RecordListener.FILE_NOT_FOUND_EXCEPTION, "File Not Found Exception");
      audioRecord.release();
      setRecording(false);
      // Each early exit resets the shared flag so that YayaRecorder.startRecord can succeed again.
      YayaRecorder.recording.compareAndSet(true, false);
      return;
    }
    Native.codec_AmrEncoder2_open();

    // The start time is taken before the recorder starts, so the reported duration includes
    // start-up.
    long start = System.currentTimeMillis();

    try {
      audioRecord.startRecording();
    } catch (Exception e) {
      e.printStackTrace();
      onRecordException(RecordListener.AUDIO_RECORD_EXCEPTION, "start recording exception");
      setRecording(false);
      Native.codec_AmrEncoder2_close();
      try {
        fos.close();
      } catch (IOException ex) {
        ex.printStackTrace();
      }
      audioRecord.release();
      YayaRecorder.recording.compareAndSet(true, false);
      return;
    }

    notifyStart();

    int bufferReadResult;

    final int len = calcFrameLength(8000);

    short[] buffer = new short[len];
    int exceptionCount = 0;
    boolean exception = false;
    while (isRecording()) {
      bufferReadResult = audioRecord.read(buffer, 0, len);
      // A read of zero or less is retried up to ten times over the whole take, since the counter
      // is never reset. The eleventh failure ends the take and reports the read's own return value
      // as the error code.
      if (bufferReadResult <= 0) {
        MLog.w("RecorderTask", "record exception " + bufferReadResult);
        if (exceptionCount < 10) {
          exceptionCount++;
          continue;
        } else {
          setRecording(false);
          exception = true;
          onRecordException(bufferReadResult, "record read data exception");
          break;
        }
      }
      // VolumeAnalyzer gets its own copy of the block, while the encoder works on buffer.
      short[] volumedata = new short[len];
      System.arraycopy(buffer, 0, volumedata, 0, len);
      VolumeAnalyzer.getInstance().onAudioData(volumedata);
      byte[] pcm = ByteUtils.shortsToByteArray(buffer);
      // The output buffer is a tenth of the PCM byte length; ret is the encoded length, accepted
      // only from 1 to 32.
      byte[] amr=new byte[pcm.length/10];
      int ret =Native.codec_AmrEncoder2_pcm2amr(pcm,amr,7);
      try {
        if (ret>0&&ret<=RecorderTask.MAX_FRAME_BYTES) {
          if (!headerWritten) {
            fos.write(RecorderTask.amrHeader, 0, RecorderTask.amrHeader.length);
            headerWritten=true;
          }
          // Only frames whose header byte maps to 32 bytes are written to the file and forwarded
          // to the callback.
          if (frameSizeOf(amr[0])==RecorderTask.MAX_FRAME_BYTES) {
            fos.write(amr, 0, ret);
            // The posted copy is trimmed to ret bytes, since amr is sized for the worst case.
            byte[] tmpAmr = new byte[ret];
            System.arraycopy(amr, 0, tmpAmr, 0, ret);
            onRecordData(tmpAmr);
          }
        }
      } catch (IOException e) {
        e.printStackTrace();
        setRecording(false);
        exception = true;
        onRecordException(RecordListener.WRITE_DATA_EXCEPTION, "write data exception");
        break;
      }
    }
    // Cleanup runs after both normal and failed loops, in order: file, then native encoder, then
    // AudioRecord.
    try {
      fos.flush();
      fos.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    Native.codec_AmrEncoder2_close();
    try{
      audioRecord.stop();
      audioRecord.release();
      if(noiseSuppressor != null){
        noiseSuppressor.setEnabled(false);
        noiseSuppressor.release();
      }

      if(gainControl != null){
        gainControl.setEnabled(false);
        gainControl.release();
      }

    }catch (Exception e){
      e.printStackTrace();
    }


    // Failures were already reported inside the loop, so neither finish nor the short-take error
    // is sent.
    if (exception) {
      YayaRecorder.recording.compareAndSet(true, false);
      return;
    }
    long end = System.currentTimeMillis();
    // A take under 500 ms, or a file under 512 bytes including the header, is reported as too
    // short instead of finished; a 400 ms take gives RECORD_LENGTH_UNDER_1S.
    if (end - start < 500L || outputFile.length() < 512) {
      onRecordException(RecordListener.RECORD_LENGTH_UNDER_1S, "record voice length is so short");
    } else {
      onRecordFinish(outputFile.getAbsolutePath(), end - start);
    }

    MLog.d("RecorderTask", "Thread end:" + Thread.currentThread().getId());

    // This compareAndSet fails only if the flag was already false when the take ended.
    if (!YayaRecorder.recording.compareAndSet(true, false)) {
      MLog.e("RecorderTask", "end exception:" + Thread.currentThread().getId());
    }
  }
  private  int frameSizeOf(byte header) {
    // Reads bits 3 to 6 of the byte: 0x3C gives (60 >> 3) & 15 = 7, so 31 + 1 = 32; the mask keeps
    // the index within the 16-entry table.
    int index = (header >> 3) & (0x0F);
    if(index >= 0 && index < frameSizes.length){
      return frameSizes[index] + 1;
    }
    return -1;
  }



  private void notifyStart() {
    if (listener != null) {
      post(new Runnable() {
        @Override
        public void run() {
          listener.onRecordStart();
        }
      });
    } else {
      MLog.w("RecorderTask", "listener is null");
    }
  }

  private void onRecordException(final int code, final String message) {
    if (listener != null) {
      post(new Runnable() {
        @Override
        public void run() {
          listener.onRecordException(code, message);
        }
      });
    } else {
      MLog.w("RecorderTask", "listener is null");
    }
  }

  private void onRecordFinish(final String path, final long duration) {
    if (listener != null) {
      post(new Runnable() {
        @Override
        public void run() {
          listener.onRecordFinish(path, duration);
        }
      });
    } else {
      MLog.w("RecorderTask", "listener is null");
    }
  }

  private void onRecordData(final byte[] amrData) {
    if (listener != null) {
      post(new Runnable() {
       @Override
       public void run() {
         listener.onRecordData(amrData);
       }
     });
    } else {
      MLog.w("RecorderTask", "listener is null");
    }
  }

  /**
   * Each callback goes through the main-thread handler, so listeners run on the main thread in
   * posting order.
   */
  private void post(Runnable runnable) {
    if(this.mainHandler != null){
      this.mainHandler.post(runnable);
    }else{
      MLog.e("RecorderTask", "handler is null");
    }
  }
}
