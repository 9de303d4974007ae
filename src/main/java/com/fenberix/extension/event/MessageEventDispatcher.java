/*
 * Keeps one process-wide map from event type to a single listener and routes each MessageEvent to
 * the listener registered for its type. Callers reach the shared instance through getInstance and
 * register or remove listeners through its synchronized methods before events are dispatched.
 */
package com.fenberix.extension.event;

import com.yaya.sdk.MLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MessageEventDispatcher {
	/**
	 * Volatile so the double-checked lock in getInstance publishes a fully built instance to other
	 * threads.
	 */
	private static volatile MessageEventDispatcher instance;
	private Map<Integer, EventListener> listeners = Collections.synchronizedMap(new HashMap<Integer, EventListener>());

	private MessageEventDispatcher() {

	}

	public static MessageEventDispatcher getInstance() {
		if (instance == null) {
			synchronized (MessageEventDispatcher.class) {
				if (instance == null) {
					instance = new MessageEventDispatcher();
				}
			}
		}
		return instance;
	}

	/**
	 * Holds one listener per type: registering another listener under the same type replaces the
	 * earlier one.
	 */
	public synchronized void addListener(final Integer type, EventListener listener) {
		if (this.listeners != null) {
			listeners.put(type, listener);
		}
	}

	public synchronized void removeListener(final Integer type) {
		if(listeners != null){
			listeners.remove(type);
		}
	}

    public synchronized void clearListeners(){
        if(listeners != null){
            listeners.clear();
        }
    }


	/**
	 * Not synchronized, though the map itself is. The listener runs on the caller's thread. A null
	 * event or an unknown type is only logged.
	 */
	public void dispatch(MessageEvent ev) {
		if (ev != null && listeners != null) {

			EventListener listener = listeners.get(ev.getType());
			if (listener != null) {
				listener.onEvent(ev);
			} else {
				MLog.i("MessageEventDispatcher", "未找到监听："+ev.getType());
			}

		} else {
			MLog.i("MessageEventDispatcher", "监听已失效");
		}

	}
}
