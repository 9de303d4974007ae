/*
 * Blocks until the player's play thread ends, then posts onPlayComplete through the player's
 * main-thread executor.
 */
package com.fenberix.extension.audio.play;

class PlayCompletionWaiter implements Runnable {
  final PlayListener listener;
  final AudioPlayer audioPlayer;

  PlayCompletionWaiter(AudioPlayer audioPlayer, PlayListener listener) {
    this.audioPlayer = audioPlayer;
    this.listener = listener;
  }

  @Override public void run() {
    try {
      // Reads playThread when this runs; play assigns it before starting this thread.
      audioPlayer.playThread.join();
    } catch (InterruptedException e) {
      e.printStackTrace();
    }

    audioPlayer.callbackExecutor.execute(new Runnable() {
      @Override public void run() {
        listener.onPlayComplete();
      }
    });
  }
}
