/*
 * Plain result holder passed to SendVoiceMessageCallBack. SendRichMessageResp extends it, so one
 * list can collect both kinds of result.
 */
package com.fenberix.extension.model;

/**
 * The result of sendVoiceMessage: result 0 on success, else a SendVoiceMessageCallBack code.
 */
public class SendVoiceMessageResp {

	private int result;
	private String msg;
	/**
	 * The uploaded URL. For sendRichMessage the test compares it with the file URL of the rich
	 * message read back from the room.
	 */
	private String voiceUrl;
	private long voiceDuration;
	private String expand;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getVoiceUrl() {
		return voiceUrl;
	}

	public void setVoiceUrl(String voiceUrl) {
		this.voiceUrl = voiceUrl;
	}

	public long getVoiceDuration() {
		return voiceDuration;
	}

	public void setVoiceDuration(long voiceDuration) {
		this.voiceDuration = voiceDuration;
	}

	public String getExpand() {
		return expand;
	}

	public void setExpand(String expand) {
		this.expand = expand;
	}
}
