/*
 * Plain holder for one text message received in a room: its room, sender id, text, time and expand
 * string. Nothing is checked.
 */
package com.fenberix.extension.bean;

/**
 * A text message received in a room.
 */
public class TextMessage {

	private String roomId;
	/**
	 * A boxed Long, so it can be null, while time defaults to 0.
	 */
	private Long fenberixId;
	private String text;
	private long time;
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

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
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
