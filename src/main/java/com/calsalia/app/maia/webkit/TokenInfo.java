/*
 * Plain carrier of a token with its status, code and message, all set by the constructor. The
 * fields are public, so a getter and a direct read give the same value.
 */
package com.calsalia.app.maia.webkit;

/**
 * Answer to ILoginInfo.refreshToken/getTokenAsync.
 */
public class TokenInfo {
	public String token;
	public int status;
	public int code;
	public String message;

	public TokenInfo(String token, int status, int code, String message) {
		this.token = token;
		this.status = status;
		this.code = code;
		this.message = message;
	}

	public String getToken() {
		return token;
	}

	public int getStatus() {
		return status;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
