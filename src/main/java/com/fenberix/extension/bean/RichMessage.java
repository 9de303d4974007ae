package com.fenberix.extension.bean;

/**
 * A voice message that also carries a text, such as the voice's recognised content.
 */
public class RichMessage extends VoiceMessage {

	private String text;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
