/*
 * Plain holder given to onUploadVoiceMessageSuccess. The tests take getFile_id as the address to
 * download. Nothing is checked.
 */
package com.fenberix.extension.model;

/**
 * 上传文件响应: file_id is the uploaded file's URL.
 */
public class UploadFileRespInfo {

	private String file_id;
	private String thumbnail;

	public String getFile_id() {
		return file_id;
	}

	public void setFile_id(String file_id) {
		this.file_id = file_id;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
}
