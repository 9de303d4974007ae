/*
 * Plain holder for one voice message, built by uploadAndSendVoiceMessage or read back from a room
 * by getVoiceMessage. Its setters check nothing.
 */
package com.fenberix.extension.bean;

/**
 * A voice message: the URL of the voice file and its duration in milliseconds.
 */
public class VoiceMessage {

	private String roomId;
	private Long fenberixId;
	/**
	 * The download URL. UploadDiscernTest downloads it and compares the bytes with the recorded
	 * file.
	 */
	private String fileUrl;
	/**
	 * Milliseconds: sending with 1000 gives back 1000.
	 */
	private long duration;
	private long time;
	/**
	 * In uploadAndSendVoiceMessage this carries the file's MD5 as lowercase hex, both when sent
	 * and when read back from the room.
	 */
	private String expand;

	public String getRoomId() {
		return roomId;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public Long getFenberixId() {
		return fenberixId;
	}

	public void setFenberixId(Long fenberixId) {
		this.fenberixId = fenberixId;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getExpand() {
		return expand;
	}

	public void setExpand(String expand) {
		this.expand = expand;
	}
}
