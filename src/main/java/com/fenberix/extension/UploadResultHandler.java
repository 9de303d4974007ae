/*
 * Turns one upload result event into a call on the caller's upload callback. The call is posted
 * through outer.handler, so it runs on that handler's thread. A result code of 0 gives an
 * UploadFileRespInfo whose file id is the response URL. Any other code gives UPLOAD_FILE_FIALURE
 * with a fixed message.
 */
package com.fenberix.extension;

import com.yaya.sdk.MLog;
import com.fenberix.extension.event.EventListener;
import com.fenberix.extension.event.MessageEvent;
import com.fenberix.extension.event.MessageEventDispatcher;
import com.fenberix.extension.event.RespInfo;
import com.fenberix.extension.event.UploadResp;
import com.fenberix.extension.model.UploadFileRespInfo;

class UploadResultHandler implements EventListener {
	
	final YayaLiteIM outer;
	final LiteIm.UploadVoiceMessageCallback callback;
	
	UploadResultHandler(YayaLiteIM outer, LiteIm.UploadVoiceMessageCallback callback) {
		super();
		this.outer = outer;
		this.callback = callback;
	}

	public void onEvent(MessageEvent event) {
		if (event != null) {
			MLog.d("YayaLiteIM", "MessageEvent:" + event.toString());
			RespInfo info = event.getMessage();
			if (info != null) {
				if (info.getResultCode() == 0) {
					// The result body is cast to UploadResp only when the code is 0.
					final UploadResp resp = (UploadResp) info.getResultBody();
					outer.handler.post(new Runnable() {
						public void run() {
							UploadFileRespInfo resinfo = new UploadFileRespInfo();
							resinfo.setFile_id(resp.getUrl());
							if (callback != null) {
								callback.onUploadVoiceMessageSuccess(resinfo);
							}
						}
					});
				} else {
					outer.handler.post(new Runnable() {
						public void run() {
							if (callback != null) {
								callback.onUploadVoiceMessageFail(LiteIm.UploadVoiceMessageCallback.UPLOAD_FILE_FIALURE, "file upload fail");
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
		// Listener slot 1 is removed on every path, even when the event or RespInfo is null and
		// the callback is never called.
		MessageEventDispatcher.getInstance().removeListener(1);
	}

}
