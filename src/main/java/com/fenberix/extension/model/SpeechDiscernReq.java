/*
 * Holds the parameters of one speech recognition request, which SpeechDiscernClient appends to a
 * query string, plus either a remote audio url or a local file path that decides whether the
 * request is a GET or a file upload.
 */
package com.fenberix.extension.model;

/**
 * 语音识别请求
 */
public class SpeechDiscernReq {

	private String appId;

	private Long fenberixId;

	/**
	 * Sent as the default when no caller overrides it; the same holds for len 0 and expires "4".
	 */
	private String textType = "0";

	private String format;

	/**
	 * Primitive, so an unset rate is sent as 0, while unset String and Long fields are appended as
	 * the text null.
	 */
	private int rate;

	private String channel;

	private String cuid;

	private Long len = 0L;

	private String lan;

	/**
	 * When set, the server is asked to fetch audio from here and voiceFilePath is not read.
	 */
	private String url;

	private String expires = "4";

	/**
	 * Neither voiceDuration nor expand is appended to the request query; both show up only in
	 * toString.
	 */
	private long voiceDuration;

	private String expand;

	/**
	 * 文件地址
	 */
	private String voiceFilePath;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public Long getFenberixId() {
		return fenberixId;
	}

	public void setFenberixId(Long fenberixId) {
		this.fenberixId = fenberixId;
	}

	public String getTextType() {
		return textType;
	}

	public void setTextType(String textType) {
		this.textType = textType;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public int getRate() {
		return rate;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getCuid() {
		return cuid;
	}

	public void setCuid(String cuid) {
		this.cuid = cuid;
	}

	public Long getLen() {
		return len;
	}

	public void setLen(Long len) {
		this.len = len;
	}

	public String getLan() {
		return lan;
	}

	public void setLan(String lan) {
		this.lan = lan;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getExpires() {
		return expires;
	}

	public void setExpires(String expires) {
		this.expires = expires;
	}

	public void setVoiceDuration(long voiceDuration) {
		this.voiceDuration = voiceDuration;
	}

	public String getVoiceFilePath() {
		return voiceFilePath;
	}

	public void setVoiceFilePath(String voiceFilePath) {
		this.voiceFilePath = voiceFilePath;
	}

	@Override
	public String toString() {
		// The speech entry prints a fixed placeholder string, not a field value.
		return "SpeechDiscernReq [appId=" + appId + ", fenberixId=" + fenberixId + ", textType=" + textType + ", format="
				+ format + ", rate=" + rate + ", channel=" + channel + ", cuid=" + cuid + ", len=" + len + ", lan="
				+ lan + ", speech=" + "太长了不打印了..." + ", url=" + url + ", expires=" + expires + ", voiceDuration="
				+ voiceDuration + ", expand=" + expand + ", voiceFilePath=" + voiceFilePath + "]";
	}

}
