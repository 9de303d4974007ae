/*
 * Holds the parsed reply to an audio piece upload: a numeric result, a message, a url and a file
 * id. YayaJsonParser fills it field by field and leaves any missing field at its default; apart
 * from toString it exposes no reads.
 */
package com.fenberix.extension.model;

/**
 * 描述：分段上传语音
 */
public class PieceUploadResp {
	private int result;
	private String msg;
	private String url;
	private String fileId;

	public PieceUploadResp() {

	}

	public void setResult(int result) {
		this.result = result;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	@Override
	public String toString() {
		return "PieceUploadResp{" +
				"result=" + result +
				", msg='" + msg + '\'' +
				", url='" + url + '\'' +
				", fileId='" + fileId + '\'' +
				'}';
	}


}
