/*
 * Pairs an integer type, which MessageEventDispatcher uses to pick a listener, with a RespInfo
 * payload.
 */
package com.fenberix.extension.event;

import java.util.EventObject;

public class MessageEvent extends EventObject {

	private int type;

	private RespInfo message;

	/**
	 * The message also becomes the EventObject source, so a null message makes the super
	 * constructor throw IllegalArgumentException.
	 */
	public MessageEvent(int type, RespInfo message) {
		super(message);
		this.type = type;
		this.message = message;
	}

	public int getType() {
		return type;
	}

	public RespInfo getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return "MessageEvent{" +
				"type=" + type +
				", message=" + message +
				'}';
	}
}
