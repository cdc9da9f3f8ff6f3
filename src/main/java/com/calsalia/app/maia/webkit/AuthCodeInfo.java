package com.calsalia.app.maia.webkit;

/**
 * Answer to ILoginInfo.getAuthCode (serialised as the "data" of the reply).
 */
public class AuthCodeInfo {
	public String authCode;
	public int status;
	public String message;

	public AuthCodeInfo(String authCode, int status, String message) {
		this.authCode = authCode;
		this.status = status;
		this.message = message;
	}

	public String getAuthCode() {
		return authCode;
	}

	public int getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
}
