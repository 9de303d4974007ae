/*
 * Mutable carrier for a result code and an untyped result body, used as the MessageEvent payload;
 * the receiver must cast the body to whatever type the sender stored.
 */
package com.fenberix.extension.event;

public class RespInfo {
	private int resultCode;
	private Object resultBody;

	public RespInfo() {

	}

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public Object getResultBody() {
		return resultBody;
	}

	public void setResultBody(Object resultBody) {
		this.resultBody = resultBody;
	}

	@Override
	public String toString() {
		return "RespInfo{" +
				"resultCode=" + resultCode +
				", resultBody=" + resultBody +
				'}';
	}
}
