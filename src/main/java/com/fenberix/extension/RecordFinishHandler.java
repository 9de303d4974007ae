package com.fenberix.extension;

import com.yaya.sdk.MLog;
import com.fenberix.extension.event.EventListener;
import com.fenberix.extension.event.MessageEvent;
import com.fenberix.extension.event.MessageEventDispatcher;
import com.fenberix.extension.event.RespInfo;
import com.fenberix.extension.event.UploadResp;

/**
 * Reports the upload result of one recording. Listener calls are posted to owner.outer.handler, so
 * they run on that handler's thread.
 */
class RecordFinishHandler implements EventListener {

	final String path;
	final long startTime;
	final YayaLiteIM$12 owner;
	
	RecordFinishHandler(YayaLiteIM$12 owner, String path, long startTime) {
		super();
		this.owner = owner;
		this.path = path;
		this.startTime = startTime;
	}

	public void onEvent(final MessageEvent event) {
		if (event != null) {
			MLog.d("YayaLiteIM", "MessageEvent:" + event.toString());
			RespInfo info = event.getRespInfo();
			if (info != null) {
				if (info.getCode() == 0) {
					final UploadResp resp = (UploadResp) info.getBody();
					owner.outer.handler.post(new Runnable() {
						public void run() {
							// On success, mode 2 gets only the file id and mode 3 also gets
							// resp.getMessage(). Any other mode gets no callback.
							if (owner.listener != null && owner.mode == LiteIm.RECORD_MODE_UPLOAD) {
								owner.listener.onRecordFinish(path, startTime, resp.getFileId(), null);
							} else if (owner.listener != null && owner.mode == LiteIm.RECORD_MODE_UPLOAD_DISCERN) {
								owner.listener.onRecordFinish(path, startTime, resp.getFileId(), resp.getMessage());
							}
						}
					});
				} else {
					owner.outer.handler.post(new Runnable() {
						public void run() {
							if (owner.listener != null) {
								// Any non-zero code reports a null file id and a null message.
								owner.listener.onRecordFinish(path, startTime, null, null);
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
		// finish(1) runs on every path, including a null event or RespInfo, where the listener is
		// never called.
		MessageEventDispatcher.getInstance().finish(Integer.valueOf(1));
	}
}
