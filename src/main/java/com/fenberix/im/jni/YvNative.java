/*
 * Converts results from a native upload tool into Java events. Static native methods start, feed
 * and release the tool, and the callback method turns each result into a kind-1 MessageEvent
 * carrying a RespInfo that wraps an UploadResp. The static mode decides whether a finished upload
 * is reported at once or its URL is held until a type 2 callback adds text.
 */
package com.fenberix.im.jni;

import com.fenberix.extension.LiteIm;
import com.fenberix.extension.event.MessageEvent;
import com.fenberix.extension.event.MessageEventDispatcher;
import com.fenberix.extension.event.RespInfo;
import com.fenberix.extension.event.UploadResp;

public class YvNative {
	private final static String TAG = "YvNative";

	/**
	 * Shared by all instances, so it must be set before the callbacks it should affect.
	 */
	private static int sMode = 0;
	private String mUrl;

	public static void setMode(int mode){
		sMode = mode;
	}


	/*
	 * 初始化原生工具。
	 */
	public static native int YvToolInit(long appId, long fenberixId, String path, int intervalTime, int oversea);

	
	public static native void YvToolRelease();

	public static native int YvToolUpload(String session, byte[] piece, int length, int discern, int finished);
	
	
	public void YvToolCallBackJava(int type, int errCode, String errMsg, String requestUrl, String respUrl, int nowLen) {

		if(1 == type){
			if(errCode == 0){
				// Successful type 1 callbacks with any other nowLen dispatch nothing.
				if(nowLen == 100){
					if(sMode == LiteIm.RECORD_MODE_UPLOAD){
						UploadResp uploadResp = new UploadResp();
						uploadResp.setUrl(respUrl);
						uploadResp.setText(null);
						RespInfo respInfo = new RespInfo();
						respInfo.setResultCode(0);
						respInfo.setResultBody(uploadResp);
						MessageEventDispatcher.getInstance().dispatch(
								new MessageEvent(1, respInfo));
						return;
					}
					// Outside upload mode, the URL is kept so the later type 2 callback can report
					// it with its text.
					mUrl = respUrl;
				}
			} else {
				UploadResp uploadResp = new UploadResp();
				uploadResp.setUrl(null);
				uploadResp.setText(null);
				RespInfo respInfo = new RespInfo();
				respInfo.setResultCode(-1);
				respInfo.setResultBody(uploadResp);
				MessageEventDispatcher.getInstance().dispatch(
						new MessageEvent(1, respInfo));
			}
		} else if(2 == type){
			UploadResp uploadResp = new UploadResp();
			uploadResp.setUrl(mUrl);
			if(0 == errCode){
				uploadResp.setText(respUrl);
			} else {
				uploadResp.setText(null);
			}
			RespInfo respInfo = new RespInfo();
			// Reported as success even when errCode is nonzero; only the text is dropped.
			respInfo.setResultCode(0);
			respInfo.setResultBody(uploadResp);
			MessageEventDispatcher.getInstance().dispatch(
					new MessageEvent(1, respInfo));
		}
	}
}
