// Stand-in for the room SDK's RTV types (the vendor's SDK is not available here).
package com.yaya.sdk;

public class RTV {

	/**
	 * The vendor's service environments.
	 */
	public static enum Env {
		Test, Oversea
	}

	/**
	 * Called by the room SDK once a sign-in has succeeded.
	 */
	public interface OnLoginSuccessListener {
		void onLoginSuccess(Long fenberixId, String yvTicket);
	}
}
