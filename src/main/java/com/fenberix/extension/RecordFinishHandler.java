package com.fenberix.extension;

import com.yaya.sdk.MLog;
import com.fenberix.extension.audio.record.RecordListener;
import com.fenberix.extension.event.EventListener;
import com.fenberix.extension.event.MessageEvent;
import com.fenberix.extension.event.MessageEventDispatcher;
import com.fenberix.extension.event.RespInfo;
import com.fenberix.extension.event.UploadResp;

/**
 * Reports the upload result of one recording. Listener calls are posted to outer.handler, so
 * they run on that handler's thread.
 */
class RecordFinishHandler implements EventListener {

	final String path;
	final long duration;
	final YayaLiteIM outer;
	final RecordListener listener;
	final int mode;
	
	RecordFinishHandler(YayaLiteIM outer, RecordListener listener, int mode, String path, long duration) {
		super();
		this.outer = outer;
		this.listener = listener;
		this.mode = mode;
		this.path = path;
		this.duration = duration;
	}

	public void onEvent(final MessageEvent event) {
		if (event != null) {
			MLog.d("YayaLiteIM", "MessageEvent:" + event.toString());
			RespInfo info = event.getMessage();
			if (info != null) {
				if (info.getResultCode() == 0) {
					final UploadResp resp = (UploadResp) info.getResultBody();
					outer.handler.post(new Runnable() {
						public void run() {
							// On success, mode 2 gets only the file id and mode 3 also gets
							// resp.getText(). Any other mode gets no callback.
							if (listener != null && mode == LiteIm.RECORD_MODE_UPLOAD) {
								listener.onRecordFinish(path, duration, resp.getUrl(), null);
							} else if (listener != null && mode == LiteIm.RECORD_MODE_UPLOAD_DISCERN) {
								listener.onRecordFinish(path, duration, resp.getUrl(), resp.getText());
							}
						}
					});
				} else {
					outer.handler.post(new Runnable() {
						public void run() {
							if (listener != null) {
								// Any non-zero code reports a null file id and a null message.
								listener.onRecordFinish(path, duration, null, null);
							}
						}
					});
				}
			} else {
				MLog.d("YayaLiteIM", "RespInfo is null");
			}
		} else {
			MLog.w("YayaLiteIM", "event is null");
		}
		// removeListener(1) runs on every path, including a null event or RespInfo, where the listener is
		// never called.
		MessageEventDispatcher.getInstance().removeListener(1);
	}
}
