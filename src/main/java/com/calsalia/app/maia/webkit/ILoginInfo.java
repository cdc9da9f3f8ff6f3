package com.calsalia.app.maia.webkit;

/**
 * Login data the app hands to mini apps. Async answers come back through
 * JsBridgeService.callbackLoginInfo/callbackAuthCodeInfo/callbackUserInfo.
 */
public interface ILoginInfo {
	UserInfo getUserInfo();

	void refreshToken();

	void getTokenAsync();

	/**
	 * @return false when the app does not give auth codes
	 */
	default boolean getAuthCode(String channel, String bucode, String ext) {
		return false;
	}
}
