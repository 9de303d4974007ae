/*
 * Downloads files over HTTP with OkHttp in three ways: queued with a caller callback, blocking
 * with the Response returned, or saved to a local path in the background. downLoadVoiceToFile runs
 * the blocking download on a shared cached thread pool, streams the body into the file, and posts
 * success or failure to the main thread through a Handler. Each download builds its own client
 * with 10-second timeouts.
 */
package com.fenberix.extension.utils;

import android.os.Handler;
import android.os.Looper;

import com.yaya.sdk.MLog;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 描述：下载工具
 */
public class DownLoadUtil {

	private static final String TAG = "DownLoadUtil";
	/**
	 * Cached pool: creates threads as needed and reuses idle ones, so concurrent downloads do not
	 * queue behind each other.
	 */
	private static Executor mExecutor = Executors.newCachedThreadPool();
	/**
	 * Bound to the main looper; every listener call from downLoadVoiceToFile is posted here.
	 */
	static Handler mHandler = new Handler(Looper.getMainLooper());


	public static void  downLoadFile(String url, Callback callback) {

		Request request = new Request.Builder().get().url(url).build();
		// 10*1000 ms gives 10 seconds each for read, connect and write; the callback runs on an
		// OkHttp worker thread, not the main thread.
		OkHttpClient client = new OkHttpClient.Builder().readTimeout(10*1000,TimeUnit.MILLISECONDS).connectTimeout(10*1000, TimeUnit.MILLISECONDS)
				.writeTimeout(10*1000,TimeUnit.MILLISECONDS).retryOnConnectionFailure(true).build();
		Call call = client.newCall(request);
		call.enqueue(callback);

	}

	/**
	 * @return 响应，失败时为 null
	 */
	public static Response downLoadFile(String url) {
		if(url == null){
			MLog.d(TAG, "url is null");
			return null;
		}
		Request request = new Request.Builder().get().url(url).build();
		OkHttpClient client = new OkHttpClient.Builder().readTimeout(10*1000,TimeUnit.MILLISECONDS).connectTimeout(10*1000, TimeUnit.MILLISECONDS)
				.writeTimeout(10*1000,TimeUnit.MILLISECONDS).retryOnConnectionFailure(true).build();
		Call call = client.newCall(request);
		Response response = null;
		try {
			// Blocks the calling thread, so it must not run on the main thread; an HTTP error
			// status still returns a Response, and only network failures reach the catch. The
			// caller owns the returned Response and must close it.
			response = call.execute();

		} catch (IOException e) {
			e.printStackTrace();
			MLog.i(TAG, e.toString());
		}
		return response;
	}

	/**
	 * 下载语音文件到本地路径
	 * 
	 * @param voiceFileUrl
	 * @param filePath
	 */
	public static void downLoadVoiceToFile(final String voiceFileUrl, final String filePath, final DownLoadVoiceFileCallBack listener) {

		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Runs on the pool thread, which keeps the blocking download off the main thread.
				Response response = downLoadFile(voiceFileUrl);
				// An HTTP error status is a failed download: its body is not the voice file.
				if (response != null && response.isSuccessful()) {
					InputStream inputStream = response.body().byteStream();
					FileOutputStream fileOutputStream = null;
					try {
						// Creates or truncates the target file; a missing parent directory or an
						// unwritable path throws FileNotFoundException.
						fileOutputStream = new FileOutputStream(filePath);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						MLog.i(TAG, "FileNotFoundException");
						response.close();
						if (listener != null) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									listener.DownLoadFail(filePath, "FileNotFoundException");
								}
							});
						}
						return;
					}
					// Copies the body 128 bytes at a time until read returns -1 at end of stream.
					byte[] buffer = new byte[128];
					try {
						int len;
						while ((len = inputStream.read(buffer)) != -1) {
							fileOutputStream.write(buffer, 0, len);
						}

					} catch (IOException e) {
						e.printStackTrace();
						MLog.i(TAG, e.getClass().getSimpleName() + ":" + e.getMessage());
						if (listener != null) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									listener.DownLoadFail(filePath, "io exception");
								}
							});
						}
						return;
					} finally {
						if (fileOutputStream != null) {
							try {
								fileOutputStream.flush();
								fileOutputStream.close();
							} catch (IOException e) {
								e.printStackTrace();
								MLog.i(TAG, e.getClass().getSimpleName() + ":" + e.getMessage());
							}
						}
						if (inputStream != null) {
							try {
								inputStream.close();
							} catch (IOException e) {
								e.printStackTrace();
								MLog.i(TAG, e.getClass().getSimpleName() + ":" + e.getMessage());
							}
						}
					}
					response.close();

					// Success is reported only after the finally block has flushed and closed the
					// output file.
					if (listener != null) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								listener.DownLoadSuccess(filePath);
							}
						});
					}
				} else {
					// Reached for a null url, a network failure or an HTTP error status; all three
					// share one failure description.
					MLog.i(TAG,"response is null or unsuccessful");
					if (response != null) {
						response.close();
					}
					if (listener != null) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								listener.DownLoadFail(filePath, "response is null");
							}
						});
					}

				}
			}
		});

	}

	/**
	 * Both methods receive the target path and DownLoadFail also gets a short reason;
	 * downLoadVoiceToFile calls them on the main thread.
	 */
	public interface DownLoadVoiceFileCallBack {
		void DownLoadSuccess(String filePath);
		void DownLoadFail(String filePath, String desc);
	}

}
