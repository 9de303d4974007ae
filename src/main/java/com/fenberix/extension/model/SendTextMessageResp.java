/*
 * Plain result holder for a text send: the result code, a message, the text and its expand string.
 * Nothing is checked.
 */
package com.fenberix.extension.model;

/**
 * The result of sendTextMessage: result 0 on success, else a SendTextMessageCallBack code.
 */
public class SendTextMessageResp {

	private int result;
	private String msg;
	/**
	 * The text that was sent, so the callback can tell which send this result is for.
	 */
	private String text;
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

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getExpand() {
		return expand;
	}

	public void setExpand(String expand) {
		this.expand = expand;
	}
}
