/*
 * Plain result holder for a speech discern. It carries the recognised content and the URL of the
 * voice that was discerned.
 */
package com.fenberix.extension.model;

/**
 * 语音识别响应: result 0 on success, content holds the recognised text.
 */
public class SpeechDiscernResp {

	/**
	 * A boxed Long, unlike the int result of the send responses, so it can be null.
	 */
	private Long result;
	private String msg;
	private String content;
	/**
	 * For speechDiscernByUrl this equals the URL passed in, query string included.
	 */
	private String url;
	private long voiceDuration;

	public Long getResult() {
		return result;
	}

	public void setResult(Long result) {
		this.result = result;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public long getVoiceDuration() {
		return voiceDuration;
	}

	public void setVoiceDuration(long voiceDuration) {
		this.voiceDuration = voiceDuration;
	}
}
