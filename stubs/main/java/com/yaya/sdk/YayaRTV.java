// Stand-in for the room SDK's real-time room service (the vendor's SDK and servers are not available here):
// a sign-in that sets the account id and calls the registered listener, and a room that keeps each
// message sent through it as a TextMessageNotify the caller can read back.
package com.yaya.sdk;

import com.yaya.sdk.account.AccountState;
import com.yaya.sdk.tlv.protocol.message.TextMessageNotify;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class YayaRTV {

	private static final YayaRTV instance = new YayaRTV();

	private RTV.OnLoginSuccessListener onLoginSuccessListener;
	private String troopsId;
	private final List<TextMessageNotify> messages = new ArrayList<TextMessageNotify>();

	public static YayaRTV getInstance() {
		return instance;
	}

	public void setOnLoginSuccessListener(RTV.OnLoginSuccessListener listener) {
		this.onLoginSuccessListener = listener;
	}

	/**
	 * Signs in as fenberixId and enters the room troopsId, then tells the registered listener.
	 */
	public void login(Long fenberixId, String troopsId) {
		AccountState.getInstance().setFenberixId(fenberixId);
		this.troopsId = troopsId;
		if (onLoginSuccessListener != null) {
			onLoginSuccessListener.onLoginSuccess(fenberixId, UUID.randomUUID().toString());
		}
	}

	public void logout() {
		AccountState.getInstance().setFenberixId(null);
		troopsId = null;
	}

	public void sendTextMessage(String text, String expand) {
		keep(text, null, expand);
	}

	public void sendVoiceMessage(String richText, String expand) {
		keep(null, richText, expand);
	}

	public void sendRichMessage(String text, String richText, String expand) {
		keep(text, richText, expand);
	}

	private synchronized void keep(String text, String richText, String expand) {
		messages.add(new TextMessageNotify(troopsId, AccountState.getInstance().getFenberixId(), text, richText,
				expand, System.currentTimeMillis()));
	}

	/**
	 * The messages sent in the room so far, oldest first.
	 */
	public synchronized List<TextMessageNotify> getMessages() {
		return new ArrayList<TextMessageNotify>(messages);
	}
}
