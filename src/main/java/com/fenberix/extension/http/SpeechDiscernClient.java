/*
 * Sends speech recognition requests to the endpoint chosen by ServerConfig. speechDiscern copies a
 * SpeechDiscernReq into query parameters, then either asks the server to fetch audio from a remote
 * url with a GET or uploads a local audio file as the POST body. The call is queued on the
 * long-timeout client, the caller's Callback receives the outcome on an OkHttp worker thread, and
 * the returned Call lets the caller cancel it.
 */
package com.fenberix.extension.http;

import android.net.Uri;

import com.yaya.sdk.MLog;
import com.fenberix.extension.config.ServerConfig;
import com.fenberix.extension.model.SpeechDiscernReq;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 语音识别服务客户端
 */
public class SpeechDiscernClient {

	private OkHttpClient client;
	private Map pendingCalls = new HashMap();
	private ServerConfig serverConfig;
	private String appKey;
	private String appSecret;
	private OkHttpClient shortTimeoutClient;

	public SpeechDiscernClient(ServerConfig serverConfig, String appKey, String appSecret) {
		this.serverConfig = serverConfig;
		this.appKey = appKey;
		this.appSecret = appSecret;
		initClients();
	}

	private void initClients() {
		// 60*1000 ms gives 60 seconds each for connect, read and write; connection failures are
		// retried.
		client  = new OkHttpClient.Builder().writeTimeout(60*1000,TimeUnit.MILLISECONDS)
				.readTimeout(60*1000,TimeUnit.MILLISECONDS).connectTimeout(60*1000,TimeUnit.MILLISECONDS).retryOnConnectionFailure(true).build();
		// Same settings with 2-second limits.
		shortTimeoutClient = new OkHttpClient.Builder().writeTimeout(2*1000,TimeUnit.MILLISECONDS)
				.readTimeout(2*1000,TimeUnit.MILLISECONDS).connectTimeout(2*1000, TimeUnit.MILLISECONDS).retryOnConnectionFailure(true).build();
	}

	/**
	 * 描述：语音识别。支持音频文件方式 和 音频文件URL方式
	 */
	public Call speechDiscern(SpeechDiscernReq speechDiscernReq, Callback callback) {
		MLog.d("ExtensionHttp", "speechDiscernReq: " + speechDiscernReq);
		// A non-null url selects the remote-audio mode and voiceFilePath is then not read; when
		// url is null, voiceFilePath must be set or new File below throws NullPointerException.
		boolean fileUrlFlag = speechDiscernReq.getUrl() != null;
		StringBuilder url = new StringBuilder(serverConfig.getSpeechDiscernUrl());
		// Values are appended without URL encoding, except the file url, which has a query of its
		// own. A null field becomes the literal text null.
		url.append("?");
		url.append("appId=");
		url.append(speechDiscernReq.getAppId());
		url.append("&fenberixId=");
		url.append(speechDiscernReq.getFenberixId());
		url.append("&textType=");
		url.append(speechDiscernReq.getTextType());
		url.append("&format=");
		url.append(speechDiscernReq.getFormat());
		url.append("&rate=");
		url.append(speechDiscernReq.getRate());
		url.append("&channel=");
		url.append(speechDiscernReq.getChannel());
		url.append("&cuid=");
		url.append(speechDiscernReq.getCuid());
		url.append("&len=");
		url.append(speechDiscernReq.getLen());
		url.append("&lan=");
		url.append(speechDiscernReq.getLan());
		url.append("&expires=");
		url.append(speechDiscernReq.getExpires());

		if (fileUrlFlag) {
			url.append("&url=");
			// Uri.encode escapes reserved characters, so a value such as a&b=c is sent as
			// a%26b%3Dc and cannot split the outer query.
			url.append(Uri.encode(speechDiscernReq.getUrl()));
		}

		String urlStr = url.toString();
		MLog.d("ExtensionHttp", "speechDiscernReq url: " + urlStr);

		Request request;
		if (fileUrlFlag) {
			request = new Request.Builder().get().url(urlStr).build();
		} else {
			File file = new File(speechDiscernReq.getVoiceFilePath());
			// A missing file is reported through the callback synchronously on the caller's
			// thread, with a null Call, and the method returns null, so callers must handle a null
			// result.
			if (!file.exists()) {
				MLog.w("ExtensionHttp", "file not found : " + file.toString());
				if (callback != null) {
					callback.onFailure(null, new FileNotFoundException(file.toString()));
				}
				return null;
			}
			RequestBody requestBody = RequestBody.create(MediaType.parse("application/java-achive"), file);
			request = new Request.Builder().post(requestBody).url(urlStr).build();
		}

		// Uses the 60-second client; enqueue returns at once and the callback runs later on
		// OkHttp's dispatcher thread.
		Call call = client.newCall(request);
		call.enqueue(callback);

		return call;

	}

}
