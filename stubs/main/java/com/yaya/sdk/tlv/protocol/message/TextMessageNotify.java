// Stand-in for the room SDK's received-message notification (the vendor's SDK is not available here).
package com.yaya.sdk.tlv.protocol.message;

public class TextMessageNotify {

	private final String troopsId;
	private final Long fenberixId;
	private final String text;
	private final String richText;
	private final String expand;
	private final long time;

	public TextMessageNotify(String troopsId, Long fenberixId, String text, String richText, String expand, long time) {
		this.troopsId = troopsId;
		this.fenberixId = fenberixId;
		this.text = text;
		this.richText = richText;
		this.expand = expand;
		this.time = time;
	}

	public String getTroopsId() {
		return troopsId;
	}

	public Long getFenberixId() {
		return fenberixId;
	}

	public String getText() {
		return text;
	}

	public String getRichText() {
		return richText;
	}

	public String getExpand() {
		return expand;
	}

	public long getTime() {
		return time;
	}
}
