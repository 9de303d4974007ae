/*
 * Plays one audio file at a time on a background thread and reports to a PlayListener on the
 * Android main thread. play checks the path, then starts a PlayerTask on its own thread plus a
 * PlayCompletionWaiter thread that joins it and posts the completion callback. stop asks the task
 * to end and interrupts its thread. playThread and callbackExecutor are package-visible so the
 * waiter can reach them.
 */
package com.fenberix.extension.audio.play;

import android.os.Handler;
import android.os.Looper;

import com.yaya.sdk.MLog;

import java.io.File;
import java.util.concurrent.Executor;

public class AudioPlayer {
	private PlayerTask playerTask;
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	Thread playThread;
	
	/**
	 * Posts to the main looper, so listener methods run on the main thread rather than the play or
	 * waiting thread.
	 */
	Executor callbackExecutor = new Executor() {
		@Override
		public void execute(Runnable command) {
			mainHandler.post(command);
		}
	};
	/**
	 * A null path, a missing file or an empty file posts onPlayException and returns false without
	 * starting a thread; a call while already playing is refused with no callback at all.
	 */
	public boolean play(final String path, PlayListener listener){
		//已经在播放过程中，就不再进行播放
		if(this.isPlaying()) {
			MLog.e("YayaPlayer", "is playing!");
			return false;
		}
		
		//回调默认监听器
		final PlayListener callback = listener ==null ? new DefaultPlayListener():listener;

		//文件路径不存在
		if(path == null) {
			callbackExecutor.execute(new Runnable() {
				@Override
				public void run() {
					callback.onPlayException(PlayListener.PLAY_FILE_PATH_NOT_FOUND_EXCEPTION, "file path is null exception");
				}
			});
			return false;
		}
		
		//文件不存在
		final File file = new File(path);
		if(!file.exists()){
			callbackExecutor.execute(new Runnable() {
				@Override
				public void run() {
					callback.onPlayException(PlayListener.PLAY_FILE_PATH_NOT_FOUND_EXCEPTION, "file not found exception");
				}
			});
			return false;
		}
		
		//文件大小有问题
		if(file.length() <= 0){
			callbackExecutor.execute(new Runnable() {
				@Override
				public void run() {
					callback.onPlayException(PlayListener.FILE_SIZE_EXCEPTION, "file length error:"+file.length());
				}
			});
			return false;
		}
		
		
		this.playerTask = new PlayerTask(path, callback);
		this.playThread = new Thread(playerTask, "YayaPlayer");
		this.playThread.start();

		// The second thread only waits for the play thread to end, and it posts onPlayComplete
		// even after a failure or a stop.
		new Thread(new PlayCompletionWaiter(this, callback)).start();
		return true;
	}
	/**
	 * 停止播放
	 */
	public boolean stop(){
		// Clearing running wakes the task's wait loop; the interrupt also breaks a wait still
		// blocked in preparation.
		if(!this.isPlaying()) return false;
		if(playerTask != null) {
			playerTask.setRunning(false);
		}

    if (playThread != null) {
      playThread.interrupt();
    }
		return true;
	}
	
	
	public boolean isPlaying(){
		return playThread != null && playThread.isAlive();
	}
	
	private class DefaultPlayListener implements PlayListener{

		@Override
		public void onPlayStart() {
			MLog.d("YayaPlayer", "start play");
		}

		@Override
		public void onPlayComplete() {
			MLog.d("YayaPlayer", "play complete");
		}

		@Override
		public void onPlayException(int code, String message) {
			MLog.e("YayaPlayer", "play exception");
		}
	}

}
