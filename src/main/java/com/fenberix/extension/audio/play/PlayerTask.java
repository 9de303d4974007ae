/*
 * Plays one file with MediaPlayer on the calling thread. It sets the data source, prepares
 * asynchronously while waiting on a latch and starts playback. It then parks on a lock until
 * running is cleared by stop, by completion or by an error. Errors and the start event are posted
 * to the listener on the main thread, and the player is released before run returns, so a task
 * plays once.
 */
package com.fenberix.extension.audio.play;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.yaya.sdk.MLog;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

public class PlayerTask implements Runnable {

  private String tag = "PlayerTask";
  private PlayListener listener;
  private boolean running;
  private String path;

  private Handler handler = new Handler(Looper.getMainLooper());

  private Executor executor = new Executor() {
    @Override
    public void execute(Runnable command) {
      handler.post(command);
    }
  };

  private final MediaPlayer player = new MediaPlayer();
  private final Object lock = new Object();

  public PlayerTask(String path, PlayListener listener) {
    this.path = path;
    this.listener = listener;
  }

  /**
   * notifyAll needs the lock monitor, so clearing the flag takes lock and wakes the loop waiting
   * in run.
   */
  synchronized void setRunning(boolean running) {
    this.running = running;

    if (!running) {
      synchronized (lock) {
        lock.notifyAll();
      }
    }
  }

  @Override public void run() {
    MLog.d(tag, "run:" + Thread.currentThread().getId());
    setRunning(true);

    try {
      player.setDataSource(path);
    } catch (IOException e) {
      e.printStackTrace();
      MLog.w(tag, "media player set data source exception:" + e.getMessage());
      executor.execute(new Runnable() {
        @Override public void run() {
          if (listener != null) {
            listener.onPlayException(PlayListener.IO_EXCEPTION,
                "media player set data source exception");
          }
        }
      });
      // Nothing was prepared, so the player is released and run ends without onPlayStart.
      player.release();
      return;
    }

    final CountDownLatch latch = new CountDownLatch(1);

    player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
      @Override public void onPrepared(MediaPlayer mp) {
        latch.countDown();
      }
    });

    // The natural end of the file clears running, which wakes the wait loop below and lets run
    // stop and release the player.
    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
      @Override public void onCompletion(MediaPlayer mp) {
        setRunning(false);
      }
    });

    // A source that can't be decoded ends preparation with an error instead of the prepared event.
    player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
      @Override public boolean onError(MediaPlayer mp, final int what, int extra) {
        setRunning(false);
        latch.countDown();
        executor.execute(new Runnable() {
          @Override public void run() {
            if (listener != null) {
              listener.onPlayException(PlayListener.PLAY_EXCEPTION, "media player error:" + what);
            }
          }
        });
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        return true;
      }
    });

    player.prepareAsync();

    try {
      // Blocks the play thread until preparation finishes or fails. An interrupt here skips the
      // wait.
      latch.await();
    } catch (InterruptedException e) {
      e.printStackTrace();
    }

    // A stop or an error during preparation has cleared running: the player is only released.
    if (running) {
      player.start();
      executor.execute(new Runnable() {
        @Override public void run() {
          if (listener != null) {
            listener.onPlayStart();
          }
        }
      });

      synchronized (lock) {
        try {
          // running is rechecked under lock after each wakeup, so a spurious wakeup goes back to
          // waiting.
          while (running) {
            lock.wait();
          }
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }

      player.stop();
    }
    player.release();

    MLog.d(tag, "play complete:" + Thread.currentThread().getId());
  }
}
