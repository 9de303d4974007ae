package com.fenberix.extension.model;

/**
 * The result of sendRichMessage: the voice fields and the text sent with them.
 */
public class SendRichMessageResp extends SendVoiceMessageResp {

	private String text;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
