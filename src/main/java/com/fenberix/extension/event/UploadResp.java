/*
 * Plain holder for an uploaded file's url and its text, filled through setters, with toString
 * quoting both values for logs.
 */
package com.fenberix.extension.event;

public class UploadResp {
	private String url;
	private String text;


	public UploadResp() {

	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}


	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return "UploadResp{" +
				"url='" + url + '\'' +
				", text='" + text + '\'' +
				'}';
	}
}
