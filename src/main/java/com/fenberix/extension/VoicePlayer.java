/*
 * Plays URLs one at a time through a single AudioPlayer, driven by a background loop thread.
 * play() stores the newest URL as pending. The loop waits on playLock until a URL is pending and
 * none is current, moves it to current, and hands it to the player with this object as listener.
 * The player's completion and exception callbacks clear current and wake the loop, so the next
 * pending URL starts. Nothing is played until start() runs the loop, and stop() ends it and drops
 * any pending URL.
 */
package com.fenberix.extension;

import com.fenberix.extension.audio.play.AudioPlayer;
import com.fenberix.extension.audio.play.PlayListener;

/**
 * voice player
 */
public class VoicePlayer implements PlayListener {

	public interface PlaybackCallback {
		
		void onStarted(String url);
		
		void onCompleted(String url);
		
		void onFailed(int errorCode, String reason, String url);
	}

	private AudioPlayer player;
	
	private String pendingUrl;
	private String currentUrl;
	private final Object playLock = new Object();
	private final Object stateLock = new Object();
	private Thread playThread;
	private boolean running;
	public boolean playing;
	
	private PlaybackCallback callback;
	
	public VoicePlayer(AudioPlayer player) {
		super();
		this.player = player;
	}

	public void setCallback(PlaybackCallback callback) {
		this.callback = callback;
	}

	public void start() {
		this.running = true;
		if (playThread == null) {
			playThread = new Thread(new PlayLoop());
		}
		playThread.start();
	}
	
	public void stop() {
		this.running = false;
		setPending(null);
		if (playThread != null) {
			playThread.interrupt();
			playThread = null;
		}
	}
	
	public boolean play(String url) {
		// Asking for the URL that is already current stops it and returns false. The call works as
		// a toggle and queues nothing.
		if (currentUrl != null && currentUrl.equals(url) && player != null) {
			player.stop();
			return false;
		}
		// A newer request replaces any pending URL that has not started yet.
		setPending(url);
		if (!hasCurrent()) {
			synchronized (playLock) {
				playLock.notifyAll();
			}
		} else if (player != null) {
			player.stop();
		}
		return true;
	}
	
	public boolean stopPlayback() {
		if (player != null) {
			return player.stop();
		}
		return false;
	}
	
	private class PlayLoop implements Runnable {
		public void run() {
			// Each pass blocks until a URL is pending and none is current. play() and the
			// completion/exception callbacks notify playLock after changing them, and a notification
			// sent before the wait began is not needed.
			while (running) {
				synchronized (playLock) {
					try {
						while (running && (hasCurrent() || !hasPending())) {
							playLock.wait();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// stop() sets running false and interrupts the wait, and this check then ends the
				// thread.
				if (!running) break;
				
				// After an interrupted wait, nothing may be pending, so the loop checks again.
				if (!hasPending()) {
					continue;
				}
				
				String url;
				// Reading and clearing under one lock keeps a concurrent play() from being lost or
				// played twice.
				synchronized (stateLock) {
					url = pendingUrl;
					pendingUrl = null;
				}
				setCurrent(url);
				
				if (player != null) {
					player.play(url, VoicePlayer.this);
				}
			}
		}
	}
	
	private boolean hasCurrent() {
		synchronized (stateLock) {
			return currentUrl != null;
		}
	}
	
	private boolean hasPending() {
		synchronized (stateLock) {
			return pendingUrl != null;
		}
	}
	
	private void setPending(String url) {
		synchronized (stateLock) {
			pendingUrl = url;
		}
	}
	
	private void setCurrent(String url) {
		synchronized (stateLock) {
			currentUrl = url;
		}
	}
	
	public boolean isPlaying() {
		return playing;
	}
	
	@Override
	public void onPlayStart() {
		playing = true;
		if (callback != null) {
			callback.onStarted(currentUrl);
		}
	}

	@Override
	public void onPlayComplete() {
		playing = false;
		if (callback != null) {
			callback.onCompleted(currentUrl);
		}
		// Current is cleared only after the callback, so the callback still receives the finished
		// URL.
		setCurrent(null);
		synchronized (playLock) {
			playLock.notifyAll();
		}
	}

	@Override
	public void onPlayException(int errorCode, String reason) {
		playing = false;
		if (callback != null) {
			callback.onFailed(errorCode, reason, currentUrl);
		}
		setCurrent(null);
		synchronized (playLock) {
			playLock.notifyAll();
		}
	}
}
