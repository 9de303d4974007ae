// Stand-in for the room SDK's account state (the vendor's SDK is not available here): holds the signed-in id.
package com.yaya.sdk.account;

public class AccountState {

	private static final AccountState instance = new AccountState();

	private Long fenberixId;

	public static AccountState getInstance() {
		return instance;
	}

	/**
	 * Null until a sign-in through YayaRTV.
	 */
	public Long getFenberixId() {
		return fenberixId;
	}

	public void setFenberixId(Long fenberixId) {
		this.fenberixId = fenberixId;
	}
}
