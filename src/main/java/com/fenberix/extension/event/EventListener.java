package com.fenberix.extension.event;

/**
 * Receives the MessageEvents that MessageEventDispatcher dispatches for its type.
 */
public interface EventListener {
	void onEvent(MessageEvent event);
}
